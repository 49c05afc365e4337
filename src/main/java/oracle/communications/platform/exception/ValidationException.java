package oracle.communications.platform.exception;

/**
 * A notification that a value or an operation failed validation. Checked, unlike
 * PersistenceRuntimeException, so callers must handle it.
 */
public class ValidationException extends Exception
{
	/**
	 * Fixed so that serialized instances still read back after the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	public ValidationException() {
        super();
    }

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }

}
