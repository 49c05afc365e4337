/*
 * Implements Log on top of a java.util.logging Logger. Each method turns its key and arguments
 * into text through getMessage and writes it at a fixed level: fatal, error and validation calls
 * at SEVERE, warn at WARNING, info and confirmationMessage at INFO, debug at FINE, trace at FINER.
 * The effective level is found once, when the object is built, and cached in the level field.
 * Every is*Enabled check compares against that cached value, so a level set on the Logger later
 * does not change which calls pass. encodeException is a separate static helper that renders a
 * throwable chain without its messages.
 */
package oracle.communications.platform.logging.impl;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.communications.platform.exception.ValidationException;
import oracle.communications.platform.logging.Log;
import oracle.communications.platform.logging.LogFactory;

public class LogImpl
implements Log
{
	/**
	 * Resource bundle key whose value, if present, is the SimpleDateFormat pattern for Date
	 * arguments; getMessage falls back to MM/dd/yyyy.
	 */
	private static String DATE_FORMAT = "poms.dateFormat";

	protected Logger log;
	/**
	 * Cached effective level; it stays null when neither the logger nor any ancestor has one, and
	 * then every is*Enabled method returns false.
	 */
	protected Level level;

	/**
	 * Taken from the logger; when it is null or lacks a key, getMessage joins the arguments with
	 * spaces instead of formatting a pattern.
	 */
	protected ResourceBundle resourceBundle;


	/**
	 * Uses Logger.getLogger without a bundle name, so resourceBundle is whatever that logger
	 * already carries and may be null. With logexactclass on, getClassContext()[2] in getLogName
	 * is the class that called this constructor.
	 */
	public LogImpl() {
		super();
		log = Logger.getLogger(LogFactory.getLogName());
		if (log != null) {
			resourceBundle = log.getResourceBundle();
			level = getLevel();
		}
	}

	/**
	 * A null logger leaves level and resourceBundle unset.
	 */
	public LogImpl(Logger logger) {
		super();
		log = logger;
		if (log != null) {
			resourceBundle = log.getResourceBundle();
			level = getLevel();
		}
	}


	/**
	 * Walks up the parent chain to the first logger with an explicit level. For a logger a.b with
	 * no level, a parent a with none and the root at INFO, the result is INFO. Once set, the
	 * cached value is returned directly.
	 */
	private Level getLevel() {
		if (level != null) {
			return level;
		}

		if (log !=    null) {
			level = log.getLevel();
			if (level == null) {
				Logger parent = log.getParent();
				// Ends when an ancestor has a level or the chain runs out, which leaves level
				// null.
				do {
					if (parent == null) {
						break;
					}

					level = parent.getLevel();
					if (level == null) {
						parent = parent.getParent();
					}
				} while (level == null);
			}
		}
		return level;
	}


	/**
	 * Not gated by isFatalEnabled, so the message goes to the Logger even when the cached level is
	 * null, and the throw happens regardless.
	 */
	@Override
	public void fatal(String key, Object... args) throws LogFatalException {
		String msg = getMessage(key, args);
		log.log(Level.SEVERE, msg);
		throw new LogFatalException(msg);
	}

	@Override
	public void fatal(String key, Throwable t, Object... args) throws LogFatalException {
		String msg = getMessage(key, args);
		log.log(Level.SEVERE, msg, t);
		throw new LogFatalException(msg, t);
	}

	/**
	 * clientVisible is not read, so this behaves exactly like fatal(key, args).
	 */
	@Override
	public void fatal(String key, Boolean clientVisible, Object... args) throws LogFatalException {
		String msg = getMessage(key, args);

		log.log(Level.SEVERE, msg);
		throw new LogFatalException(msg);
	}

	@Override
	public void fatal(String key, Boolean clientVisible, Throwable t, Object... args) throws LogFatalException {
		String msg = getMessage(key, args);

		log.log(Level.SEVERE, msg, t);
		throw new LogFatalException(msg, t);
	}


	/**
	 * The message is built here for the new exception and again inside error. Since getMessage
	 * replaces Date arguments in args with strings, the second pass sees them already formatted.
	 * Logging depends on isErrorEnabled, but the throw does not.
	 */
	@Override
	public void exception(String key, Exception e, Object... args) throws Exception {
		String msg = getMessage(key, args);
		Exception translatedException = getTranslatedException(e, msg);
		error(key, translatedException, args);
		throw translatedException;
	}

	@Override
	public void exception(String key, RuntimeException e, Object... args) throws RuntimeException{
		String msg = getMessage(key, args);
		RuntimeException translatedException = getTranslatedException(e, msg);
		error(key, translatedException, args);
		throw translatedException;
	}

	@Override
	public void exception(String key, Boolean clientVisible, Exception e, Object... args) throws Exception {
		String msg = getMessage(key, args);
		Exception translatedException = getTranslatedException(e, msg);
		error(key, clientVisible, translatedException, args);
		throw translatedException;
	}

	@Override
	public void exception(String key, Boolean clientVisible, RuntimeException e, Object... args) throws RuntimeException {
		String msg = getMessage(key, args);
		RuntimeException translatedException = getTranslatedException(e, msg);
		error(key, clientVisible, translatedException, args);
		throw translatedException;
	}

	
	@Override
	public void validationException(String key, Throwable throwable, Object... args) throws ValidationException {
		String msg = getMessage(key, args);
		ValidationException translatedException = getValidationException(throwable, msg);
		error(key, translatedException, args);
		throw translatedException;
	}

	@Override
	public void validationException(String key, Boolean clientVisible, Throwable throwable, Object... args) throws ValidationException {
		String msg = getMessage(key, args);
		ValidationException translatedException = getValidationException(throwable, msg);
		error(key, clientVisible, translatedException, args);
		throw translatedException;
	}

	
	/**
	 * Needs a non-null throwable, whose stack trace is copied. A ValidationException subtype with
	 * a public String constructor, such as RelationshipConstraintViolationException, is rebuilt as
	 * the same type with msg; anything else becomes a plain ValidationException. The original
	 * cause is not attached.
	 */
	@SuppressWarnings({ "cast"})
	protected ValidationException getValidationException(Throwable throwable, String msg)
	{
		ValidationException ve = null;
		try {
			if(throwable instanceof ValidationException)
			{
				Constructor<? extends Throwable> throwableConstructor =  throwable.getClass().getConstructor(new Class<?>[] {String.class});
				ve = (ValidationException)throwableConstructor.newInstance(new Object[] {msg});
			}
			else
			{
				ve = new ValidationException(msg);
			}
			ve.setStackTrace(throwable.getStackTrace());
			return ve;
		}
		catch (Exception e) {
			// Reached when the reflective constructor is missing or fails; the plain
			// ValidationException still carries the message and the original frames.
			ve = new ValidationException(msg); //internal message
			ve.setStackTrace(throwable.getStackTrace());
			return ve;
		}
	}
	
	
	/**
	 * Rebuilds e as the same class through its public String constructor. For example,
	 * IllegalStateException("x") becomes an IllegalStateException with the formatted message, e's
	 * frames and no cause. If that constructor is missing or throws, e comes back unchanged.
	 */
	@SuppressWarnings({ "unchecked", "cast"})
	private Exception getTranslatedException(Exception e, String msg)
	{
		try {
			Exception translatedException = null;
			Constructor<? extends Throwable> exceptionConstructor =  e.getClass().getConstructor(new Class<?>[] {String.class});
			translatedException = (Exception)exceptionConstructor.newInstance(new Object[] {msg});
			translatedException.setStackTrace(e.getStackTrace());
			return translatedException;
		}
		catch (Exception ignoredException) {
			return e;
		}
	}

	/**
	 * RuntimeException twin of the method above, letting the unchecked exception overloads rethrow
	 * without declaring Exception.
	 */
	@SuppressWarnings({ "unchecked", "cast"})
	private RuntimeException getTranslatedException(RuntimeException e, String msg)
	{
		try {
			RuntimeException translatedException = null;
			Constructor<? extends Throwable> exceptionConstructor =  e.getClass().getConstructor(new Class<?>[] {String.class});
			translatedException = (RuntimeException)exceptionConstructor.newInstance(new Object[] {msg});
			translatedException.setStackTrace(e.getStackTrace());
			return translatedException;
		}
		catch (Exception ignoredException) {
			return e;
		}
	}


	/**
	 * Nothing is formatted unless SEVERE passes the cached level, so suppressed messages cost no
	 * text building.
	 */
	@Override
	public void error(String key, Object... args) {
		if(isErrorEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.SEVERE,msg);
		}
	}

	@Override
	public void error(String key, Throwable t, Object... args) {
		if(isErrorEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.SEVERE,msg, t);
		}
	}

	@Override
	public void error(String key, Boolean clientVisible, Object... args) {
		if(isErrorEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.SEVERE,msg);
		}
	}

	@Override
	public void error(String key, Boolean clientVisible, Throwable t, Object... args) {
		if(isErrorEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.SEVERE,msg, t);
		}
	}

	
	/**
	 * logAndCheckPolicy only writes the record, so these return normally after logging; when error
	 * is disabled they do nothing at all.
	 */
	@Override
	public void validationError(String key, Object... args) throws ValidationException {
		if(isErrorEnabled()) {
			String msg = getMessage(key, args);
			logAndCheckPolicy(msg, null);
		}
	}

	@Override
	public void validationError(String key, Throwable t, Object... args) throws ValidationException {
		if(isErrorEnabled()) {
			String msg = getMessage(key, args);
			logAndCheckPolicy(msg, t);
		}
	}

	@Override
	public void validationError(String key, Boolean clientVisible, Object... args) throws ValidationException {
		if(isErrorEnabled()) {
			String msg = getMessage(key, args);
			logAndCheckPolicy(msg, null);
		}
	}

	@Override
	public void validationError(String key, Boolean clientVisible, Throwable t, Object... args) throws ValidationException {
		if(isErrorEnabled()) {
			String msg = getMessage(key, args);
			logAndCheckPolicy(msg, t);
		}
	}


	@Override
	public void warn(String key, Object... args) {
		if(isWarnEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.WARNING,msg);
		}
	}

	@Override
	public void warn(String key, Throwable t, Object... args) {
		if(isWarnEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.WARNING,msg, t);
		}
	}

	@Override
	public void warn(String key, Boolean clientVisible, Object... args) {
		if(isWarnEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.WARNING,msg);
		}
	}

	@Override
	public void warn(String key, Boolean clientVisible, Throwable t, Object... args) {
		if(isWarnEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.WARNING,msg, t);
		}
	}


	@Override
	public void info(String key, Object... args) {
		if(isInfoEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.INFO,msg);
		}
	}

	@Override
	public void info(String key, Throwable t, Object... args) {
		if(isInfoEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.INFO,msg, t);
		}
	}

	@Override
	public void info(String key, Boolean clientVisible, Object... args) {
		if(isInfoEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.INFO,msg);
		}
	}

	@Override
	public void info(String key, Boolean clientVisible, Throwable t, Object... args) {
		if(isInfoEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.INFO,msg, t);
		}
	}


	@Override
	public void debug(String key, Object... args) {
		if(isDebugEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.FINE,msg);
		}
	}

	@Override
	public void debug(String key, Throwable t, Object... args) {
		if(isDebugEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.FINE,msg, t);
		}
	}


	@Override
	public void trace(String key, Object... args) {
		if(isTraceEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.FINER,msg);
		}
	}

	@Override
	public void trace(String key, Throwable t, Object... args) {
		if(isTraceEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.FINER,msg, t);
		}
	}


	/**
	 * The check uses the WARNING threshold while the record is written at INFO, so the Logger's
	 * own level filter may still drop it.
	 */
	@Override
	public void confirmationMessage(String key, Object... args) {
		if(isWarnEnabled()) {
			String msg = getMessage(key, args);
			log.log(Level.INFO,msg);
		}
	}
	

	/**
	 * A lower intValue means more verbose. With a cached FINE (500), isDebugEnabled holds since
	 * 500 <= 500, while isTraceEnabled fails against FINER (400). OFF, at Integer.MAX_VALUE, fails
	 * every check.
	 */
	@Override
	public boolean isFatalEnabled()	{
		if (level != null)
			if (level.intValue() <= Level.SEVERE.intValue())
				return true;
		return false;
	}

	/**
	 * Same SEVERE threshold as isFatalEnabled, so the two always agree.
	 */
	@Override
	public boolean isErrorEnabled() {
		if (level != null)
			if (level.intValue() <= Level.SEVERE.intValue())
				return true;
		return false;
	}

	@Override
	public boolean isWarnEnabled() {
		if (level != null)
			if (level.intValue() <= Level.WARNING.intValue())
				return true;
		return false;
	}

	@Override
	public boolean isInfoEnabled() {
		if (level != null)
			if (level.intValue() <= Level.INFO.intValue())
				return true;
		return false;
	}

	@Override
	public boolean isDebugEnabled() {
		if (level != null)
			if (level.intValue() <= Level.FINE.intValue())
				return true;
		return false;
	}

	@Override
	public boolean isTraceEnabled() {
		if (level != null)
			if (level.intValue() <= Level.FINER.intValue())
				return true;
		return false;
	}


	/**
	 * Date arguments are formatted first, then the key is looked up. The result is the formatted
	 * pattern or the space-joined arguments, never null.
	 */
	private String getMessage(String key, Object... args){
		if(args != null){
			List<Integer> list = new ArrayList<Integer>();
			for(int i=0;i< args.length;i++){
				if(args[i] instanceof Date){
					list.add(i);
				}
			}
			if (!list.isEmpty()) {
				// Recursive lookup with null args. If the bundle has poms.dateFormat, its value
				// passes through MessageFormat; otherwise the join over null args yields "", which
				// selects the default.
				String format = getMessage(DATE_FORMAT,(Object[])null);
				if(format == null || format.length() == 0){
					format = "MM/dd/yyyy";
				}
				SimpleDateFormat f = new SimpleDateFormat(format);
				for(int idx: list){
					// Writes into the caller's array, so a Date at args[1] stays a String there
					// for any later use of that array.
					args[idx] = f.format(args[idx]);
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		String pattern = null;
		if(resourceBundle != null
				&& key != null
				&& key.length() > 0) {
			try {
				// A missing key, or any other failure, leaves pattern null and falls through to
				// the join.
				pattern = resourceBundle.getString(key);
			}
			catch(Throwable t) {/* do nothing - default to pattern == null */}
		}

		if(pattern == null){
			// Example: with no pattern for the key, args ("disk", 3) give "disk 3". The key itself
			// never appears, and no args give "".
			boolean first = true;
			if(args != null){
				for(Object arg: args){
					if(!first) {
						sb.append(" ");
					}
					else if (first) {
						first = false;
					}
					sb.append(arg);
				}
			}
		} else {
			// Example: pattern "Order {0} not found" with args (42) gives "Order 42 not found".
			String msg = MessageFormat.format(pattern, args);
			if(msg != null){
				sb.append(msg);
			}
		}

		return sb.toString();
	}


	/**
	 * Writes at SEVERE, attaching t only when one is given; nothing here throws.
	 */
	private void logAndCheckPolicy(String msg, Throwable t) throws ValidationException {
		if(null == t) {
			log.log(Level.SEVERE,msg);
		} else {
			log.log(Level.SEVERE,msg, t);
		}
	}


	/**
	 * Entry point that starts with an empty identity set; the recursive overload below produces
	 * the text.
	 */
	public static String encodeException(Throwable e) {
		return encodeException(e, new IdentityHashMap<Throwable, Throwable>());
	}

	/**
	 * Each throwable yields its class name, a fixed placeholder in place of its message, then each
	 * frame as "  at frame"; its cause follows after "Caused by ". done is keyed by identity, so a
	 * throwable seen before yields "" and a cause loop ends instead of recursing forever.
	 */
	public static String encodeException(Throwable e, IdentityHashMap<Throwable, Throwable> done) {
		StringBuilder sb = new StringBuilder();
		if(done.containsKey(e)){
			return sb.toString();
		} else {
			done.put(e, e);
		}

		sb.append(e.getClass().getName());
		sb.append(": ");
		// The real message is never included, so only class names and stack frames appear in the
		// output.
		sb.append("EXCEPTION MESSAGE ELIDED");
		sb.append(System.getProperty("line.separator"));
		StackTraceElement[] frames = e.getStackTrace();
		for (StackTraceElement frame : frames) {
			sb.append("  ");
			sb.append("at");
			sb.append(" ");
			sb.append(frame.toString());
			sb.append(System.getProperty("line.separator"));
		}



		Throwable cause = e.getCause();
		if(cause != null) {
			sb.append("Caused by ");
			sb.append(encodeException(cause, done));
		}
		return sb.toString();
	}


}
