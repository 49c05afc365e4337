package oracle.communications.platform.logging.impl;

/**
 * You should not be trying to catch or handle this Exception, it should simply
 * fall through to the JVM and force its demise.
 * <br>
 * <br>
 * Instead of System.exit(), fire off a log message and allow this
 * thing to be thrown from the logging layer.
 */
public class LogFatalException extends Error
{
	/**
	 * Extends Error so that catch blocks for Exception do not swallow it.
	 */
	public static final long serialVersionUID = 1L;

    /**
     * You should not be trying to catch or handle this Exception, it should simply
     * fall through to the JVM and force its demise.
     * <br>
     * <br>
     * Instead of System.exit(), fire off a log message and allow this
     * thing to be thrown from the logging layer.
     */
    public LogFatalException()
    {
        super();
    }

    /**
     * You should not be trying to catch or handle this Exception, it should simply
     * fall through to the JVM and force its demise.
     * <br>
     * <br>
     * Instead of System.exit(), fire off a log message and allow this
     * thing to be thrown from the logging layer.
     *
     * @param message the message to display
     */
    public LogFatalException(String message) {
        super(message);
    }
    /**
     * You should not be trying to catch or handle this Exception, it should simply
     * fall through to the JVM and force its demise.
     * <br>
     * <br>
     * Instead of System.exit(), fire off a log message and allow this
     * thing to be thrown from the logging layer.
     *
     * @param message the message to display
	 * @param cause the Throwable that triggered this Error
     */
    public LogFatalException(String message, Throwable cause) {
    	super(message, cause);
    }
    /**
     * You should not be trying to catch or handle this Exception, it should simply
     * fall through to the JVM and force its demise.
     * <br>
     * <br>
     * Instead of System.exit(), fire off a log message and allow this
     * thing to be thrown from the logging layer.
     *
	 * @param cause the Throwable that triggered this Error
	 */
    public LogFatalException(Throwable cause) {
        super(cause);
    }

}
