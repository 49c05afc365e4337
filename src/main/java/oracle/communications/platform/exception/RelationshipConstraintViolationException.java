/*
 * A ValidationException subtype whose constructors hand message and cause straight to the parent,
 * so it adds only a distinct type for callers to catch.
 */
package oracle.communications.platform.exception;

public class RelationshipConstraintViolationException extends
		ValidationException {
	private static final long serialVersionUID = 1L;

	public RelationshipConstraintViolationException() {
		super();
	}

	public RelationshipConstraintViolationException(String message) {
		super(message);
	}

	public RelationshipConstraintViolationException(Throwable cause) {
		super(cause);
	}

	public RelationshipConstraintViolationException(String message,
			Throwable cause) {
		super(message, cause);

	}

}
