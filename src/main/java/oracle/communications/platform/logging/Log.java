/*
 * Key-based logging contract: each call names a message key plus arguments, and the implementation
 * turns them into text and a log record. Besides the plain level methods, fatal declares
 * LogFatalException, which is an Error. The exception and validationException methods rethrow a
 * rebuilt version of the exception they are given, and validationError declares
 * ValidationException. The Boolean clientVisible overloads mirror the plain ones; in LogImpl the
 * flag changes neither what is logged nor what is thrown.
 */
package oracle.communications.platform.logging;

import oracle.communications.platform.exception.ValidationException;
import oracle.communications.platform.logging.impl.LogFatalException;

public interface Log {
	/**
	 * Base name of the resource bundle LogFactory uses for message keys when the poms.logging
	 * system property is unset.
	 */
	static final String POMS_RESOURCE = "poms_logging";

	/**
	 * In LogImpl each fatal overload logs and then always throws LogFatalException, an Error, so
	 * code after the call never runs.
	 */
	public void fatal(String key, Object... args) throws LogFatalException;

	public void fatal(String key, Throwable t, Object... args) throws LogFatalException;

	public void fatal(String key, Boolean clientVisible, Object... dynamicData) throws LogFatalException;

	public void fatal(String key, Boolean clientVisible, Throwable t, Object... dynamicData) throws LogFatalException;


	/**
	 * In LogImpl these never return normally: they log and throw a copy of e carrying the
	 * formatted message, or e itself when no copy can be built.
	 */
	public void exception(String key, Exception e, Object... args) throws Exception;

	public void exception(String key, RuntimeException e, Object... args) throws RuntimeException;

	public void exception(String key, Boolean clientVisible, Exception e, Object... dynamicData) throws Exception;

	public void exception(String key, Boolean clientVisible, RuntimeException e, Object... dynamicData) throws RuntimeException;

	
	/**
	 * Like exception, but in LogImpl the rethrown type is always a ValidationException built from
	 * the given throwable and the formatted message.
	 */
	public void validationException(String key, Throwable e, Object... args) throws ValidationException;
	
	public void validationException(String key, Boolean clientVisible,Throwable e, Object... args) throws ValidationException;

	
	public void error(String key, Object... args);

	public void error(String key, Throwable t, Object... args);

	public void error(String key, Boolean clientVisible, Object... dynamicData);

	public void error(String key, Boolean clientVisible, Throwable t, Object... dynamicData);

	
	/**
	 * These take only an optional Throwable for the log record, not an exception to rebuild and
	 * rethrow.
	 */
	public void validationError(String key, Object... dynamicData) throws ValidationException;

	public void validationError(String key, Throwable t, Object... args) throws ValidationException;

	public void validationError(String key, Boolean clientVisible, Object... dynamicData) throws ValidationException;

	public void validationError(String key, Boolean clientVisible, Throwable t, Object... dynamicData) throws ValidationException;

	
	public void confirmationMessage(String key,Object... dynamicData);

	
	public void warn(String key, Object... args);

	public void warn(String key, Throwable t, Object... args);

	public void warn(String key, Boolean clientVisible, Object... dynamicData);

	public void warn(String key, Boolean clientVisible, Throwable t, Object... dynamicData);
	
	
	public void info(String key, Object... args);

	public void info(String key, Throwable t, Object... args);

	public void info(String key, Boolean clientVisible, Object... dynamicData);

	public void info(String key, Boolean clientVisible, Throwable t, Object... dynamicData);

	
	public void debug(String key, Object... args);

	public void debug(String key, Throwable t, Object... args);


	public void trace(String key, Object... args);

	public void trace(String key, Throwable t, Object... args);


	/**
	 * These report whether the cached level admits each severity; in LogImpl fatal and error share
	 * the SEVERE threshold.
	 */
	public boolean isFatalEnabled();

	public boolean isErrorEnabled();

	public boolean isWarnEnabled();

	public boolean isInfoEnabled();

	public boolean isDebugEnabled();

	public boolean isTraceEnabled();

	
}
