/*
 * Builds Log objects backed by java.util.logging. Every getLog overload ends in getLog(String,
 * boolean), which chooses a resource bundle, falls back step by step when it cannot be found, and
 * wraps the Logger in LogImpl. Loggers requested without a name all share LogFactory's own class
 * name. The exception is when the logexactclass setting, read once at class load, asks for the
 * caller's simple class name instead.
 */
package oracle.communications.platform.logging;

import java.util.MissingResourceException;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.communications.platform.logging.impl.LogImpl;
import oracle.communications.platform.util.ConfigurationUtil;

/**
 * The superclass supplies the protected getClassContext, which getLogName uses to read the call
 * stack.
 */
public class LogFactory
	extends SecurityManager 
{
	public static final String RESOURCE_BUNDLE_PROPERTY = "poms.logging";
	public static final String DEFAULT_RESOURCE_BUNDLE = Log.POMS_RESOURCE;

	private static final String LOG_EXACT_CLASSNAME = "logfactory.logexactclass";
	private static LogFactory factory = new LogFactory();
	private static boolean logExactClassName = false;
	

	static {
		// The system property wins; configuration properties are read only when it is absent, and
		// any failure loading them leaves the flag false.
		String property = System.getProperty(LOG_EXACT_CLASSNAME);
		if (property == null) {
			try {
				Properties tmp = ConfigurationUtil.getProperties();
				property = tmp.getProperty(LOG_EXACT_CLASSNAME);
			}
			catch (Exception ignore) {
				property = null;
			}
		}
		if (property != null) {
			// Only the text "true", in any letter case, turns the flag on.
			logExactClassName = Boolean.valueOf(property);
		}
	}


	public static Log getLog() {
		return getLog(getLogName(), true);
	}

	public static Log getLog(boolean provideFeedback) {
		return getLog(getLogName(), provideFeedback);
	}

	/**
	 * A null class is treated as Object, so the logger is named java.lang.Object.
	 */
	@SuppressWarnings("rawtypes")
	public static Log getLog(Class aClass) {
		if (aClass == null) {
			aClass = Object.class;
		}
		return getLog(aClass.getName());
	}

	public static Log getLog(String logName) {
		return getLog(logName, true);
	}

	/**
	 * The bundle is the poms.logging value if set, else the default. If that bundle cannot be
	 * found, the default is tried, and then a logger with no bundle name.
	 */
	public static Log getLog(String logName, boolean provideFeedback) {
		if (logName == null) {
			logName = Object.class.getName();
		}
		
		String rbName = System.getProperty(LogFactory.RESOURCE_BUNDLE_PROPERTY);
		if (rbName == null) {
			rbName = LogFactory.DEFAULT_RESOURCE_BUNDLE;
		}

		Logger logger = null;
		try {
			logger = Logger.getLogger(logName, rbName);
		} 
		catch (MissingResourceException mre1) {
			try {
				logger = Logger.getLogger(logName, DEFAULT_RESOURCE_BUNDLE);
			} 
			catch (MissingResourceException mre2) {
				logger = Logger.getLogger(logName);
			}
		}

		return new LogImpl(logger);
	}

	
	public static String getLogName() {
		if (logExactClassName) {
			// Element 0 is LogFactory itself and element 1 the method that called getLogName, so
			// element 2 is that method's caller. For a class com.x.Foo calling getLog(), the
			// logger is named "Foo", since getSimpleName drops the package.
			return factory.getClassContext()[2].getSimpleName();
		}
		
		//return the explicit class name, not a subclass
		return LogFactory.class.getName();
	}
}
