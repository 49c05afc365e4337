package oracle.communications.platform.exception;

/**
 *
 * A notification that something has gone wrong during the process of persistence operations.
 */
public class PersistenceRuntimeException extends RuntimeException
{
	/**
	 * Unchecked, so persistence code can throw it without declaring it.
	 */
	private static final long serialVersionUID = 1L;

	public PersistenceRuntimeException() {
        super();
    }

    public PersistenceRuntimeException(String message) {
        super(message);
    }

    public PersistenceRuntimeException(Throwable cause) {
        super(cause);
    }


    public PersistenceRuntimeException(String message, Throwable cause) {
        super(message, cause);

    }

}
