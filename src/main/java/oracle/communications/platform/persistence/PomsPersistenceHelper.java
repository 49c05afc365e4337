package oracle.communications.platform.persistence;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.communications.platform.persistence.impl.FinderBean;
import oracle.communications.platform.persistence.impl.PersistenceManagerBean;
import oracle.communications.platform.persistence.impl.PomsTypeRegistryBean;
import oracle.communications.platform.util.Utils;

import org.springframework.util.ClassUtils;

/**
 * Defines helper methods for POMS application.
 */
public class PomsPersistenceHelper {

	// §1. Section: Class Fields

	/** The <code>PomsTypeRegistry</code> instance. */
	private static PomsTypeRegistry typeRegistry = null;
	/**
	 * Mapping of entity implementation classes to the default agent class
	 * of the associated entity interfaces.
	 */
	private static Map<Class<?>,Class<?>> managerMapCache = null;
	/**
	 * POMS persistence helper classes.  The persistence helper classes
	 * that appear first in the list have higher priority than the later
	 * ones.
	 */
	private static List<Class<?>> persistenceHelperClasses = null;

	static {
		// These steps run in order during class initialization. If helper discovery throws, class
		// initialization fails, and every later use of this class fails with NoClassDefFoundError.
		managerMapCache = Collections.synchronizedMap(new HashMap<Class<?>,Class<?>>());
		typeRegistry = getTypeRegistry();
		try {
			// Loading from poms-module.xml happens only once. Descriptors that appear on the
			// classpath afterwards are not seen.
			persistenceHelperClasses = getPersistenceHelperClasses();
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// §2. Section: Constructor

	protected PomsPersistenceHelper() {
	}

	// §3. Section: Class Methods

	/**
	 * Make a manager.
	 *
	 * @param managerInterface the manager interface
	 * @param args arguments for the creation of a manager
	 * @param <E> the type of the manager
	 * @return a manager instance
	 */
	public static <E> E makeManager(
		Class<E> managerInterface, Object ... args
	)
	{
		// Helpers are tried in list order, and the first method that matches wins. A helper method
		// for interface Foo must be static, public, and named makeFoo.
		for (Class<?> clazz : persistenceHelperClasses) {
			try {
				Method[] methods = clazz.getMethods();
				for (Method method : methods) {
					// Use the naming convention first
					if (!method.getName().equals("make" + managerInterface.getSimpleName())) {
						// Not a match
						continue;
					}
					Class<?>[] paramTypes = method.getParameterTypes();
					// Passing a null varargs array counts as zero arguments.
					int nargs = (args == null) ? 0 : args.length;
					if (paramTypes.length != nargs) {
						// Not a match
						continue;
					}
					boolean paramsMatch = true;
					for (int i = 0; i < paramTypes.length; i++) {
						// A primitive parameter matches its boxed argument, and a null argument
						// matches any parameter that is not primitive.
						if (!ClassUtils.isAssignableValue(paramTypes[i], args[i])) {
							// Not a match
							paramsMatch = false;
							break;
						}
					}
					if (!paramsMatch) {
						// Not a match
						continue;
					}
					// A failed invoke only logs a warning and moves on to the next helper class.
					// If nothing matches, the UnsupportedOperationException below is thrown.
					Object object = method.invoke(null, args);
					return (E)object;
				}
			}
			catch (IllegalAccessException e) {
				Logger logger = Logger.getLogger("oracle.communications.platform.persistence");
				logger.log(
					Level.WARNING,
					"No accessible matching make" + "X" + "(...) method in "
						+ clazz.getName(),
					e
				);
			}
			catch (InvocationTargetException e) {
				Logger logger = Logger.getLogger("oracle.communications.platform.persistence");
				logger.log(
					Level.WARNING,
					"Error invoking matching make" + "X" + "(...) method in "
						+ clazz.getName(),
					e
				);
			}
		}
		throw new UnsupportedOperationException("no manager factory found for " + managerInterface);
	}

	/**
	 * Make an entity object for the given entity interface.
	 *
	 * @param entity the entity interface
	 * @return an entity instance
	 * @param <E> the type of the entity
	 */
	public static <E> E makeEntity(Class<E> entity) {
		if (entity == null) {
			throw new IllegalArgumentException("null entity");
		}
		// Get the implementation class for the given entity interface
		Class<?> concrete = getTypeRegistry().classFor(entity);
		if (concrete == null) {
			throw new IllegalArgumentException("invalid entity:" + entity.getName());
		}
		E entityImpl = null;
		try {
			// Class.newInstance passes on checked exceptions from the constructor without
			// declaring them.
			entityImpl = (E)concrete.newInstance();
		}
		catch (IllegalAccessException iae) {
			throw new IllegalArgumentException(
				"Error making an entity from class " + entity.getSimpleName()
					+ ", the class or its nullary constructor is not accessible: "
					+ iae.getMessage()
			);
		}
		catch (InstantiationException ie) {
			throw new IllegalArgumentException(
				"Error making an entity from class " + entity.getSimpleName()
					+ ", with instantiation error: " + ie.getMessage()
			);
		}
		return entityImpl;
	}

	/**
	 * Get the associated manager type stored in a mapping of entity
	 * implementation classes to the default agent class of the associated
	 * entity interfaces.
	 *
	 * @param entityImplClass the entity implementation class
	 * @return the associated entity manager class
	 */
	public static Class<?> getManagerType(Class<?> entityImplClass) {
		// The cache is a synchronized map, so concurrent calls can share it. A null
		// result is never cached, so a miss is looked up through the helpers again on every call.
		Class<?> managerType = managerMapCache.get(entityImplClass);
		if (managerType != null) {
			return managerType;
		}

		for (Class<?> clazz : persistenceHelperClasses) {
			Method method;
			try {
				method = clazz.getMethod("getManagerType", Class.class);
			}
			catch (NoSuchMethodException e) {
				Logger logger = Logger.getLogger("oracle.communications.platform.persistence");
				logger.log(
					Level.WARNING,
					"No getManagerType(Class) method in "
						+ clazz.getName(),
					e
				);
				continue;
			}

			Object object;
			try {
				object = method.invoke(null, entityImplClass);
			}
			catch (IllegalAccessException e) {
				Logger logger = Logger.getLogger("oracle.communications.platform.persistence");
				logger.log(
					Level.WARNING,
					"No accessible getManagerType(Class) method in "
						+ clazz.getName(),
					e
				);
				continue;
			}
			catch (InvocationTargetException e) {
				Logger logger = Logger.getLogger("oracle.communications.platform.persistence");
				logger.log(
					Level.WARNING,
					"Error invoking getManagerType(Class) method in "
						+ clazz.getName(),
					e
				);
				continue;
			}

			// A helper returning null also fails this check and is skipped, so a lower-priority
			// helper can still answer. The method returns null when no helper does.
			if (!(object instanceof Class)) {
				Logger logger = Logger.getLogger("oracle.communications.platform.persistence");
				logger.log(
					Level.WARNING,
					"Non-Class return type from getManagerType(Class) method in "
						+ clazz.getName()
				);
				continue;
			}

			managerType = (Class)object;
			managerMapCache.put(entityImplClass, managerType);
			return managerType;
		}
		return managerType;
	}

	/**
	 * Make a finder object
	 *
	 * @return a Finder instance
	 */
	public static Finder makeFinder() {
		for (Class<?> clazz : persistenceHelperClasses) {
			Method method;
			try {
				// A null parameter array means the no-argument makeFinder().
				method = clazz.getMethod("makeFinder", (Class[])null);
			}
			catch (NoSuchMethodException e) {
				Logger logger = Logger.getLogger("oracle.communications.platform.persistence");
				logger.log(
					Level.WARNING,
					"No makeFinder method in "
						+ clazz.getName(),
					e
				);
				continue;
			}

			Object object;
			try {
				object = method.invoke(null, (Object[])null);
			}
			catch (IllegalAccessException e) {
				Logger logger = Logger.getLogger("oracle.communications.platform.persistence");
				logger.log(
					Level.WARNING,
					"No accessible makeFinder method in "
						+ clazz.getName(),
					e
				);
				continue;
			}
			catch (InvocationTargetException e) {
				Logger logger = Logger.getLogger("oracle.communications.platform.persistence");
				logger.log(
					Level.WARNING,
					"Error invoking makeFinder method in "
						+ clazz.getName(),
					e
				);
				continue;
			}

			if (!(object instanceof Finder)) {
				Logger logger = Logger.getLogger("oracle.communications.platform.persistence");
				logger.log(
					Level.WARNING,
					"Non-Finder return type from makeFinder method in "
						+ clazz.getName()
				);
				continue;
			}

			return (Finder)object;
		}

		// Fall back to the default finder
		return new FinderBean();
	}

	/**
	 * Make a persistence manager object.
	 *
	 * @return a persistence manager instance
	 */
	public static PersistenceManager makePersistenceManager() {
		return new PersistenceManagerBean();
	}

	/**
	 * Return the <code>PomsTypeRegistry</code> instance.
	 *
	 * @return the <code>PomsTypeRegistry</code> instance
	 */
	public static synchronized PomsTypeRegistry getTypeRegistry() {
		if (typeRegistry == null) {
			typeRegistry = PomsTypeRegistryBean.getTypeRegistry();
		}
		return typeRegistry;
	}

	/**
	 * Returns the default max date.
	 */
	public static Date getMaxDate() {
		return Utils.getMaxDate();
	}

	/**
	 * Get all the POMS persistence helper classes.
	 *
	 * @return POMS persistence helper classes
	 * @exception IOException if unable to parse POMS module descriptors or
	 *            persistence helper class was not found
	 */
	public static List<Class<?>> getPersistenceHelperClasses()
		throws
			IOException
	{
		// This is a lazy, unsynchronized check. During static initialization the field is still
		// null, so the list is built exactly once there.
		if (persistenceHelperClasses != null) {
			return persistenceHelperClasses;
		}
		persistenceHelperClasses = new ArrayList<Class<?>>();

		PomsModuleDescriptor module = new PomsModuleDescriptor();
		module.init();
		Collection<String> persistenceHelperClassNames =
			module.getPersistenceHelperClassNames();
		for (String persistenceHelperClassName : persistenceHelperClassNames) {
			// Check if a persistence helper class is ambiguous
			checkPersistenceHelperClass(persistenceHelperClassName);

			Class<?> persistenceHelperClass =
				loadPersistenceHelperClass(persistenceHelperClassName);
			// A listed helper that cannot be loaded is fatal. The implicit default helper below is
			// optional.
			if (persistenceHelperClass == null) {
				throw new IOException(
					"missing persistence helper class: "
					+ persistenceHelperClassName
				);
			}
			persistenceHelperClasses.add(persistenceHelperClass);
		}

		// The default PersistenceHelper is added last, so it has the lowest priority, unless a
		// descriptor already listed it.
		if (
			!persistenceHelperClassNames.contains(
				"oracle.communications.platform.persistence.PersistenceHelper"
			)
		)
		{
			// Check if a persistence helper class is ambiguous
			checkPersistenceHelperClass(
				"oracle.communications.platform.persistence.PersistenceHelper"
			);

			// Make the default persistence helper class as a fallback
			Class<?> persistenceHelperClass =
				loadPersistenceHelperClass(
					"oracle.communications.platform.persistence.PersistenceHelper"
				);
			if (persistenceHelperClass != null) {
				persistenceHelperClasses.add(persistenceHelperClass);
			}
		}
		return persistenceHelperClasses;
	}

	private static void checkPersistenceHelperClass(
		String persistenceHelperClassName
	)
		throws
			IOException
	{
		boolean ambiguous = false;
		// Example: a.b.C becomes a/b/C.class. Finding more than one copy on the classpath means
		// which class gets loaded depends on the loader.
		String resName = persistenceHelperClassName.replace('.', '/') + ".class";

		// This do/while(false) runs once, and break is used to skip the context-loader check after
		// the first loader has already found a duplicate.
		do {
			ClassLoader loader = PomsPersistenceHelper.class.getClassLoader();
			if (loader != null) {
				Enumeration<URL> res = loader.getResources(resName);
				List<URL> urls = Collections.list(res);
				if (urls.size() > 1) {
					ambiguous = true;
				}
			}
			else {
				Enumeration<URL> res = ClassLoader.getSystemResources(resName);
				List<URL> urls = Collections.list(res);
				if (urls.size() > 1) {
					ambiguous = true;
				}
			}

			if (ambiguous) {
				break;
			}

			// A null context class loader causes a NullPointerException on the next line.
			loader = Thread.currentThread().getContextClassLoader();

			Enumeration<URL> res = loader.getResources(resName);
			List<URL> urls = Collections.list(res);
			if (urls.size() > 1) {
				ambiguous = true;
			}
		}
		while (false);
		// Ambiguity is only logged. Loading still goes ahead.
		if (ambiguous) {
			Logger log = Logger.getLogger("oracle.communications.platform.persistence");
			log.warning("Ambiguous persistence helper: " + persistenceHelperClassName);
		}
	}

	private static Class<?> loadPersistenceHelperClass(String className)
		throws
			IOException
	{
		try {
			// Class.forName uses this class's defining loader, not the context loader searched
			// above.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			return null;
		}
	}
}
