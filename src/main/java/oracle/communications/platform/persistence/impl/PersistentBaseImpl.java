package oracle.communications.platform.persistence.impl;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.Persistence;
import javax.persistence.PersistenceContext;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.Trackable;
import oracle.communications.platform.exception.PersistenceRuntimeException;
import oracle.communications.platform.logging.Log;
import oracle.communications.platform.logging.LogFactory;
import oracle.communications.platform.persistence.EntityMetadata;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.LoggingCategory;
import oracle.communications.platform.persistence.LoggingLevel;
import oracle.communications.platform.persistence.ObjectId;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.PomsPersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistryBase;
import oracle.communications.platform.util.PomsSessionCustomizer;
import oracle.communications.platform.util.Utils;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.changetracking.ChangeTracker;
import org.eclipse.persistence.descriptors.changetracking.ObjectChangePolicy;
import org.eclipse.persistence.internal.descriptors.changetracking.AttributeChangeListener;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.platform.server.ServerPlatform;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.ServerSession;

/**
 * <P>
 * PersistentBase contains logic common to all com.oracle.communications.platform.persistence classes, such
 * as a PersistenceManager .
 *
 * Each entity (component) of POMS extends PersistentBaseImpl.
 *
 * This class is not intended to be used by application. Application should only use PersistentBean
 * to perform persistence operation.
 */
@PersistenceContext(name = "persistence/EntityManager", unitName = "default")
public class PersistentBaseImpl {

	private static final Log log = LogFactory.getLog(PersistentBaseImpl.class);
	protected static Set<EntityManager> unclosedEMs = new HashSet<EntityManager>();
	protected static boolean appManagedEnv = false;
	private static Map<LoggingCategory, String> logCategories = new HashMap<LoggingCategory, String>();
	private static Map<String, String> entityManagerProperties = new HashMap<String, String>();
	private static EntityManagerFactory emf;
	private static Map<String,Method>  setLastModifiedDateMethods =  new ConcurrentHashMap<String,Method>();
	
	@PersistenceContext(unitName="default")
	protected transient EntityManager em;
	private transient boolean emInitialized = false;
	private transient EntityManager originalAllocatedEm;
	private transient boolean largeTransaction = false;
	// specifies the om database is ORACLE or not
	private transient boolean oracleDB = true;

	protected transient TypeRegistryBase typeRegistry;

	static {// work at server side to identify run in j2se or j2ee
		logCategories.put(LoggingCategory.CACHE, "CACHE");
		logCategories.put(LoggingCategory.CONNECTION, "CONNECTION");
		logCategories.put(LoggingCategory.DMS, "DMS");
		logCategories.put(LoggingCategory.EJB, "EJB");
		logCategories.put(LoggingCategory.EJB_OR_METADATA, "EJB_OR_METADATA");
		logCategories.put(LoggingCategory.EVENT, "EVENT");
		logCategories.put(LoggingCategory.PROPAGATION, "PROPAGATION");
		logCategories.put(LoggingCategory.PROPERTIES, "PROPERTIES");
		logCategories.put(LoggingCategory.QUERY, "QUERY");
		logCategories.put(LoggingCategory.SEQUENCING, "SEQUENCING");
		logCategories.put(LoggingCategory.SERVER, "SERVER");
		logCategories.put(LoggingCategory.SQL, "SQL");
		logCategories.put(LoggingCategory.TRANSACTION, "TRANSACTION");
		logCategories.put(LoggingCategory.WEAVER, "WEAVER");

		// A JNDI lookup of java:comp/env only succeeds inside a JEE container; any failure
		// switches the whole class to application-managed entity managers and builds the factory
		// eagerly.
		try {
			Context context = Utils.getInitialContext();
			// if not run in j2ee, an exception may be thrown
			context.lookup("java:comp/env");
			appManagedEnv = false;
			if (log.isDebugEnabled()) {
				log.debug("", "JEE environment");
			}
		}
		catch (Exception e) {
			appManagedEnv = true;
			emf = getPersistenceManagerFactory();
			if (log.isDebugEnabled()) {
				log.debug("", "JSE environment");
			}
		}

	}

	protected PersistentBaseImpl() {
		try {
			// Failure to obtain the type registry is ignored, leaving typeRegistry null; methods
			// that use it then throw a NullPointerException.
			typeRegistry = PomsTypeRegistryBean.getTypeRegistry();
		}
		catch (Exception ignore) {
		}
	}

	public void setPersistenceManager(EntityManager entityManager) {
		em = entityManager;
		// An injected entity manager belongs to its creator: close leaves it open.
		emInitialized = true;
	}

	protected JpaEntityManager getNonManagedPersistenceManage() {
		EntityManager pm = getPersistenceManager();
		return JpaHelper.getEntityManager(pm);
	}

	/*
	 * Reads the entity bypassing the cache, without registering the result.
	 */
	@SuppressWarnings("unchecked")
	public <E extends Persistent> E findNonManagedEntity(E entity) {
		if (entity == null) {
			return null;
		}
		JpaEntityManager pm = getNonManagedPersistenceManage();
		if (pm != null) {
			ReadObjectQuery query = new ReadObjectQuery(entity);

			query.doNotCacheQueryResults();
			query.setShouldMaintainCache(false);
			query.setShouldRetrieveBypassCache(true);
			return (E) pm.getActiveSession().executeQuery(query);
		}
		else {
			return null;
		}

	}

	/**
	 * Returns the entity manager of this bean. In JEE it is looked up in JNDI,
	 * in JSE an application managed entity manager is used.
	 */
	public EntityManager getPersistenceManager() {
		try {
			// In JSE an entity answers from the entity manager that holds it, even when it
			// allocated another one while it was still transient.
			if (appManagedEnv && this instanceof Persistent) {
				EntityManager holder = getPersistenceManager((Persistent) this);
				if (holder != null) {
					return holder;
				}
			}
			// if this pm has not initialized yet, or pm has been closed
			try {
				// A usable entity manager is switched to COMMIT flush mode once, the first time it
				// is seen, and remembered as the one this bean allocated.
				if (em != null && em.isOpen()) {
					if (!emInitialized) {
						emInitialized = true;
						em.setFlushMode(FlushModeType.COMMIT);
						originalAllocatedEm = em;
					}
					return em;
				}

			}
			catch (IllegalStateException ise) {
				return null;
			}
			// A closed or missing entity manager is dropped before a new one is looked up or
			// created.
			em = null;
			if (appManagedEnv) {
				return getApplicationManagedEntityManager();
			}
			Context context = Utils.getInitialContext();

			em = (EntityManager) context.lookup("java:comp/env/persistence/EntityManager");
			if (em != null) {
				emInitialized = true;
				em.setFlushMode(FlushModeType.COMMIT);
				originalAllocatedEm = em;

			}

		}
		catch (Exception e) {
			// NO JEE env, e.g., pwruncom, run in JSE
			if (log.isDebugEnabled()) {
				log.debug("",
						"JNDI lookup java:comp/env/persistence/EntityManager failed in JEE environment, " +
								"returniung application managed entityManager");
			}
			return getApplicationManagedEntityManager();
		}
		finally {
			// Runs on every call, whichever branch returns.
			PomsSessionCustomizer.loadEntities();
		}
		return em;
	}

	/**
	 * Used only to run in JSE
	 *
	 */
	public EntityManager getApplicationManagedEntityManager() {
		// Closed entity managers are pruned from the shared set first, so the loops below and
		// later lookups see only open ones.
		Iterator<EntityManager> itr = unclosedEMs.iterator();
		while (itr.hasNext()) {
			EntityManager unclosedEM = itr.next();
			// remove closed one
			if (!unclosedEM.isOpen()) {
				itr.remove();
			}
		}
		// If this is an entity, then first make sure we get same entitimanager
		// the entity was loaded in.
		if (this instanceof Persistent) {
			for (EntityManager unclosedEM : unclosedEMs) {
				if (!unclosedEM.isOpen()) {
					continue;
				}
				if (JpaEntityHelper.holds(unclosedEM, this)) {
					return unclosedEM;
				}
			}
		}
		// A new entity manager is created only when no open cached one manages this bean; each
		// created one is added to the shared set until close removes it.
		emf = getPersistenceManagerFactory();
		try {
			if (emf != null) {
				em = emf.createEntityManager();
				if (em != null) {
					emInitialized = true;
					em.setFlushMode(FlushModeType.COMMIT);
					originalAllocatedEm = em;

				}
			}
		}
		catch (Exception ignore) { // handle IllegalStateException
		}
		if (em != null) {
			unclosedEMs.add(em);
		}

		return em;
	}

	public EntityManager getPersistenceManager(Persistent entity) {
		if (entity == null) {
			return null;
		}
		if (!appManagedEnv) { // in JEE
			EntityManager pm = getPersistenceManager();
			if (pm != null && JpaEntityHelper.holds(pm, entity)) {
				return pm;
			}
		}
		else {
			for (EntityManager unclosedEM : unclosedEMs) {
				if (!unclosedEM.isOpen()) {
					continue;
				}
				if (JpaEntityHelper.holds(unclosedEM, entity)) {
					return unclosedEM;
				}
			}
		}
		return null;
	}

	/**
	 * used only in t2se
	 */
	public static void setPersistenceManagerProperties(Map<String, String> properties) {
		// Clearing the factory makes the next getPersistenceManagerFactory call build a new one
		// with these properties; entity managers already created keep the old factory.
		entityManagerProperties = properties;
		emf = null;
	}

	/**
	 *
	 * Used to get entity manager factory. if the method is not invoked by
	 * setPersistenceManagerProperties, e.g., in j2ee, default config xml will
	 * be used
	 */
    @SuppressWarnings("unchecked")
	public static EntityManagerFactory getPersistenceManagerFactory() {
		if (emf != null) {
			return emf;
		}
		Class clazz = null;

		try {
			// A SpringUtil factory is used when that class is on the classpath; any failure to
			// find or call it falls back to the "default" persistence unit with the configured
			// properties.
			clazz = Class.forName("oracle.communications.platform.persistence.impl.SpringUtil");
		}
		catch (ClassNotFoundException ignore) {
		}
		if (clazz != null) {
			Method method = null;
			try {
				method = clazz.getMethod("newEntityManagerFactory", (Class[]) null);
			}
			catch (NoSuchMethodException ignore) {
			}
			if (method != null) {
				try {
					emf = (EntityManagerFactory) method.invoke(null, (Object[]) null);
				}
				catch (InvocationTargetException ignore) {
				}
				catch (IllegalAccessException ignore) {
				}
			}
		}
		if (emf == null) {
			emf = Persistence.createEntityManagerFactory("default", entityManagerProperties);
		}
		return emf;
	}

	@SuppressWarnings("unchecked")
	public Object getObjectById(Class entityInterface, long entityId) {

		if (entityInterface == null) {
			return null;
		}
		Class entityClass = typeRegistry.classFor(entityInterface);
		if (entityClass == null) {
			return null;
		}
		final EntityManager pm = getPersistenceManager();
		return pm.find(entityClass, entityId);
	}

	public Object getObjectById(String oid) {
		if (oid == null) {
			return null;
		}
		// The oid string must decode to a class known to the type registry and a primary key.
		final ObjectId objId = new ObjectId(null, oid);
		final EntityManager pm = getPersistenceManager();
		return pm.find(typeRegistry.classFor(objId.getObjectClass()), objId.getPrimaryKey());
	}

	public String getObjectId(Object obj) {
		return ((Persistent) obj).getOid();
	}

	public ObjectId getPomsObjectId(Persistent entity) {
		ObjectId result;
		if (entity == null) {
			return null;
		}
		result = new ObjectId(entity);
		// An ObjectId whose string form is null has no primary key, so null is returned instead.
		if (result.toString() != null) { // make sure result contains a non-null
											// primary key
			return (result);
		}
		return null;
	}

	/**
	 * Checks to see if the object is transient.
	 *
	 * @param obj
	 *            an instance that might be transient
	 * @return true if the object is currently transient
	 */
	public boolean isTransient(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("Missing Persistent argument");
		}
		return ((Persistent) obj).isTransient();
	}

	/**
	 * Checks to see if the object is currently persistent.
	 *
	 * @param obj
	 *            an instance that might be persistent
	 * @return true if the object is currently persistent
	 */
	public boolean isPersistent(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("Missing Persistent argument");
		}
		return ((Persistent) obj).isPersistent();
	}

	/**
	 * If the object belongs to a transactional <tt>PersistenceManager</tt>,
	 * returns whether a transaction is currently active in the
	 * PersistenceManager.
	 *
	 * <p>
	 * If the object does not belong to a transactional PersistenceManager,
	 * returns false.
	 *
	 *
	 * @param obj
	 * @return <code>true</code> if the PersistenceManager to which the object
	 *         belongs is transactional and if a transaction is currently in
	 *         progress in that transaction that might modify the object.
	 */
	public boolean isTransactional(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("Missing Persistent argument");
		}
		if (obj instanceof Persistent) {
			EntityManager em = getPersistenceManager((Persistent) obj);
			if (em != null) {
				return (JpaEntityHelper.isInTransaction(em));
			}
		}
		return (false);

	}

	/**
	 * Returns whether an object is new with respect to the transaction in which
	 * it was made persistent.
	 *
	 *
	 * @param obj
	 *            the object in question
	 * @return whether the object is new with respect to its transaction
	 */
	public boolean isNew(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("Missing Persistent argument");
		}
		final EntityManager em = getPersistenceManager();
		return (JpaEntityHelper.isNewPersist(em, obj));
	}

	/**
	 * Returns whether an object is dirty with respect to the transaction, according to the rules of this PersistenceManager.
	 *
	 *
	 * @param obj the object in question
	 * @return whether the object is dirty with respect to its transaction
	 */
	public boolean isDirty(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("Missing Persistent argument");
		}
		final EntityManager em = getPersistenceManager();
		return (JpaEntityHelper.isDirty(em, obj));
	}

	/**
	 * Returns whether an object is deleted with respect to the transaction, according to the rules of this PersistenceManager.
	 *
	 *
	 * @param obj the object in question
	 * @return whether the object is removed with respect to its transaction
	 */
	public boolean isDeleted(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("Missing Persistent argument");
		}
		final EntityManager em = getPersistenceManager();
		return (JpaEntityHelper.isRemoved(em, obj));
	}


	/**
	 * Checks to see if the object is currently detached.
	 *
	 * <p>
	 * An object obtains the detached state when it is detached from a
	 * <tt>PersistenceManager</tt>. While the object is detached, the application
	 * can still modify the object and the application can send a modified,
	 * detached object to another process through RMI or serialization.
	 *
	 * @param obj
	 *            an instance that might be persistent
	 * @return true if the object is currently detached.
	 */
	public boolean isDetached(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("Missing Persistent argument");
		}
		return ((Persistent) obj).isDetached();
	}

	/**
	 * Returns whether the <tt>PersistenceManager</tt> is closed.
	 *
	 * @return whether the <tt>PersistenceManager</tt> is closed.
	 */
	public boolean isClosed() {
		final EntityManager em = getPersistenceManager();
		if (em.isOpen()) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Returns whether the <tt>PersistenceManager</tt> has an active
	 * transaction.
	 *
	 * @return whether the <tt>PersistenceManager</tt> has an active transaction.
	 */
	public boolean isTransactionActive() {
		final EntityManager em = getPersistenceManager();
		return (JpaEntityHelper.isInTransaction(em));
	}

	/**
	 * true if large transaction condition existed in current session
	 *
	 */
	public boolean isLargeTransaction() {
		return largeTransaction;
	}

	public void setLargeTransaction(boolean largeTransaction) {
		this.largeTransaction = largeTransaction;
	}

	/**
	 * check if om data base is an oracle instance.
	 */
	public boolean isOracleDB() {
		return oracleDB;
	}

	/**
	 * The given entity is connected to database if it isn't persistent
	 * currently. Else the given entity is returned. the reason why return
	 * given entity is when given entity is transient or updated yet,
	 * refresh will lose transient info. and update info.
	 *
	 *
	 * @param entity
	 * @return -- if persistent, return the argument passed in; if detached,
	 *         refresh and return the refreshed entity; if transient, return
	 *         transient entity.
	 */
	@SuppressWarnings("unchecked")
	public <E extends Persistent> E connect(E entity) {
		if (entity == null) {
			return null;
		}
		if (!isPersistent(entity)) {
			return refresh(entity);
		}
		return entity;
	}

	/**
	 * @see PersistentBaseImpl#connect(Persistent)
	 */
	public <E extends Persistent> Collection<E> connect(Collection<E> entities) {
		if (entities == null) {
			return entities;
		}
		Collection<E> results = new ArrayList<E>();
		for (final E entity: entities) {
			results.add(connect(entity));
		}
		return results;
	}

	/**
	 * @see PersistentBaseImpl#connect(Persistent)
	 */
	public <E extends Persistent> E[] connect(E... entities) {
		if (entities == null) {
			return entities;
		}
        ArrayList<E> list = new ArrayList<E>();
        for (int i = 0; i < entities.length; i++) {
        	list.add(entities[i]);
        }
		Collection<E> results = connect(list);
		// Passing the input array lets toArray reuse it when the sizes match, which they always do
		// here, so the caller's array is filled with the results.
		return results.toArray(entities);
	}

	/**
	 * Refreshes the entity from the database. A detached entity is found
	 * again and merged if it is still detached.
	 */

	public <E extends Persistent> E refresh(E entity) {
		if (entity == null) {
			return null;
		}

		EntityManager pm = getPersistenceManager();
		if (isDetached(entity)) { // work around since refresh does not take
			// effect for detached
			entity = (E) pm.find(entity.getClass(), entity.getPrimaryKey());
			if (entity != null && isDetached(entity)) { // find answers null for a deleted row
				return getPersistenceManager().merge(entity);
			}
		}
		else if (isTransient(entity) || isNew(entity)) {
			// do nothing
		}
		else {
			pm.refresh(entity);
		}
		return entity;
	}

	/**
	 * @see PersistentBaseImpl#refresh(Persistent)
	 */
	public <E extends Persistent> Collection<E> refresh(Collection<E> entities) {
		if (entities == null) {
			return entities;
		}
		Collection<E> results = new ArrayList<E>();

		for (final E entity: entities) {

			results.add(refresh(entity));
		}

		return results;
	}

	/**
	 * @see PersistentBaseImpl#refresh(Persistent)
	 */
	@SuppressWarnings("unchecked")
	public <E extends Persistent> E[] refresh(E... entities) {
		if (entities == null) {
			return entities;
		}
        ArrayList<E> list = new ArrayList<E>();
        for (int i = 0; i < entities.length; i++) {
        	list.add(entities[i]);
        }
		Collection<E> results = refresh(list);
		return results.toArray(entities);
	}

	/**
	 * @see PersistentBaseImpl#attach(Persistent, boolean)
	 */
	public <E extends Persistent> E attach(E entity) {
		return attach(entity, false);
	}

	/**
	 * <p>
	 * Attaches object of entity to a transactional PersistenceManager so that
	 * it's managed fields might be edited. The object must be detached. As a
	 * side effect, this method detaches all fields of the object.
	 * </p>
	 *
	 * Transient entities are attached as well when attachTransient is true.
	 */
	@SuppressWarnings("unchecked")
	public <E extends Persistent> E attach(E entity, boolean attachTransient) {
		if (entity == null) {
			return null;
		}
		// Without attachTransient only detached entities are merged; transient and already managed
		// ones come back unchanged.
		if (isTransient(entity) && !attachTransient) {
			return entity;
		}

		if (!isDetached(entity) && !attachTransient) {
			return entity;
		}

		EntityManager em = getPersistenceManager();
		E result = null;
		result = em.merge(entity);
		return result;
	}

	/**
	 * @see PersistentBaseImpl#attach(Persistent)
	 */
	public <E extends Persistent> Collection<E> attach(Collection<E> entities) {
		return attach(entities, false);
	}

	public <E extends Persistent> Collection<E> attach(Collection<E> entities,
			boolean attachTransient) {
		if (entities == null) {
			throw new IllegalArgumentException("targets == null");
		}

		final ArrayList<E> list = new ArrayList<E>();
		for (final Persistent entity : entities) {
			list.add((E) attach(entity, attachTransient));
		}
		return list;
	}

	/**
	 * @see PersistentBaseImpl#attach(Persistent)
	 */
	public <E extends Persistent> E[] attach(E... entities) {
		return attach(entities, false);
	}

	/**
	 * @see PersistentBaseImpl#attach(Persistent)
	 */
	@SuppressWarnings("unchecked")
	public <E extends Persistent> E[] attach(E[] entities, boolean attachTransient) {
		if (entities == null) {
			throw new IllegalArgumentException("targets == null");
		}

	    ArrayList<E> list = new ArrayList<E>();
        for (int i = 0; i < entities.length; i++) {
        	list.add(entities[i]);
        }

       	Collection<E> results = attach(list, attachTransient);
       	return  results.toArray(entities);
	}


	/**
	 * Returns true if the object id of one object matches the object id of
	 * another object.
	 *
	 * @param pc1
	 * @param pc2
	 * @return true if the argumnents represent the same persistent object,
	 *         otherwise false.
	 */
	public boolean equalKeys(Persistent pc1, Persistent pc2) {

		if (pc1 == null) {
			throw new IllegalArgumentException("pc1 == null");
		}
		if (pc2 == null) {
			throw new IllegalArgumentException("pc2 == null");
		}

		final String oid1 = getObjectId(pc1);
		if (oid1 == null) {
			throw new IllegalArgumentException("pc1 is not Persistent");
		}
		final String oid2 = getObjectId(pc2);
		if (oid2 == null) {
			throw new IllegalArgumentException("pc2 is not Persistent");
		}

		return (oid1.equals(oid2));
	}

	public static UserTransaction currentTransaction()
			throws NamingException, SystemException {
		final InitialContext ic = Utils.getInitialContext();
		final UserTransaction ut = (UserTransaction) ic
				.lookup("java:comp/UserTransaction");
		return ut;
	}

	/**
	 * Flushes the persistence context; nothing is done if there is no
	 * entity manager.
	 */
	public void flushTransaction() {
		EntityManager pm = getPersistenceManager();
		if (pm != null) {
			pm.flush();
		}
	}

	public void flushOnly() {
		EntityManager pm = getPersistenceManager();
		if (pm != null) {
			pm.flush();
		}

	}

	/**
	 * @return new created entity instance not make persistent.
	 *
	 * @param entity
	 *            the Class of an PersistentBase entity.
	 */
	@SuppressWarnings("unchecked")
	public <E extends Persistent> E makeEntity(Class<E> entity) {
		if (entity == null) {
			throw new IllegalArgumentException("null entity");
		}

		Class concrete = typeRegistry.classFor(entity);
		if (concrete == null) {
			throw new IllegalArgumentException("invalid entity:" + entity.getName());
		}
		E entityImpl = null;
		try {
			entityImpl = (E) concrete.newInstance();

		}
		catch (IllegalAccessException iae) {
			throw new IllegalArgumentException("Error making an entity from class " +
					entity.getSimpleName() + ", the class or its nullary constructor is not accessible: " + iae.getMessage());
		}
		catch (InstantiationException ie) {
			throw new IllegalArgumentException("Error making an entity from class " +
					entity.getSimpleName() + ", with instantiation error: " +
					ie.getMessage());
		}
		return entityImpl;
	}

	/**
	 * @see PersistentBaseImpl#createEntity(Persistent)
	 */
	public <E extends Persistent> Collection<E> createEntity(Collection<E> entities) {

		ArrayList<E> result = new ArrayList<E>();
		if (entities != null) {
			for (final E entity : entities) {
				result.add(createEntity(entity));
			}
		}
		return result;
	}

	/**
	 * @see PersistentBaseImpl#createEntity(Persistent)
	 */
	@SuppressWarnings("unchecked")
	public <E extends Persistent> E[] createEntity(E... entities) {
		ArrayList<E> result = new ArrayList<E>();
		if (entities != null) {
			for (E entity : entities) {
				result.add(createEntity(entity));
			}
		}
		return result.toArray(entities);
	}

	/**
	 * Makes the entity persistent by merging it. If the entity is already
	 * registered as new in the unit of work, the registered clone is returned.
	 *
	 * return the persisted entity
	 */
	@SuppressWarnings("unchecked")
	public <E extends Persistent> E createEntity(E entity) {

		EntityManager pm = getPersistenceManager();
		if (entity == null) {
			throw new IllegalArgumentException("null entity");
		}
		if (isPersistent(entity)) {
			return entity;
		}

		if (isDetached(entity)) {
			return attach(entity);
		}

		try {
			// The unit of work of the entity manager that the getPersistenceManager call above
			// returned.
			JpaEntityManager emImpl = JpaHelper.getEntityManager(pm);
			UnitOfWorkImpl uow = (UnitOfWorkImpl) emImpl.getUnitOfWork();
			Map map = uow.getNewObjectsOriginalToClone();
			// An entity already registered as new in this unit of work maps to its working clone;
			// returning that clone keeps a second merge from registering the same object twice.
			E p = (E)map.get(entity);
			if (p != null) {
				// Reading the oid here forces it to be built while the entity is registered,
				// before it is handed back.
				p.getOid();
				return p;
			}
			entity = pm.merge(entity);
			entity.getOid();
			return entity;
		}
		catch (RuntimeException t) {
			throw t;
		}
		catch (Throwable e) { // FindBugs::REC_CATCH_EXCEPTION fix
			throw (e);
		}

	}

	/**
	 * NOt to be used by client, just for usage inside PomsPersistenceHelper !!
	 */
	public void createEntityByPersist(Collection<Persistent> entities) {
		if (entities != null) {
			for (final Persistent entity : entities) {
				createEntityByPersist(entity);
			}
		}
	}

	/**
	 * NOt to be used by client, just for usage inside PomsPersistenceHelper !!
	 */
	public void createEntityByPersist(Persistent... entities) {
		if (entities != null) {
			for (Persistent entity : entities) {
				createEntityByPersist(entity);
			}
		}
	}

	/**
	 * NOt to be used by client, just for usage inside PomsPersistenceHelper !!
	 */
	public void createEntityByPersist(Persistent entity) {
		EntityManager pm = getPersistenceManager();
		if (entity == null) {
			throw new IllegalArgumentException("null entity");
		}
		if (isPersistent(entity)) {
			return;
		}

		if (isDetached(entity)) {
			throw new IllegalArgumentException("entity is detached");

		}
		try {
			// Same lookup as in createEntity; a clone registered as new is only touched, and
			// persist is still called on the original entity.
			JpaEntityManager emImpl = JpaHelper.getEntityManager(pm);
			UnitOfWorkImpl uow = (UnitOfWorkImpl) emImpl.getUnitOfWork();
			Map map = uow.getNewObjectsOriginalToClone();
			Persistent p = (Persistent) map.get(entity);
			if (p != null) {
				p.getOid();
			}
			pm.persist(entity);
			entity.getOid();
			return;
		}
		catch (RuntimeException t) {
			throw t;
		}
		catch (Throwable e) { // FindBugs::REC_CATCH_EXCEPTION fix
			throw (e);
		}

	}

	/**
	 * @see PersistentBaseImpl#updateEntity(Persistent)
	 */
	public <E extends Persistent> Collection<E> updateEntity(Collection<E> entities) {

		ArrayList<E> result = new ArrayList<E>();
		if (entities != null) {
			for (E entity : entities) {
				result.add(updateEntity(entity));
			}
		}
		return result;
	}

	/**
	 * @see PersistentBaseImpl#updateEntity(Persistent)
	 */
	@SuppressWarnings("unchecked")
	public <E extends Persistent> E[] updateEntity(E... entities) {
		ArrayList<E> result = new ArrayList<E>();
		if (entities != null) {
			for (E entity : entities) {
				result.add(updateEntity(entity));
			}
		}
		return result.toArray(entities);
	}

	public <E extends Persistent> E updateEntity(E entity) {

		if (entity == null) {
			throw new IllegalArgumentException("null entity");
		}
		try {
			entity = attach(entity);
			makeDirty(entity);
			return entity;
		}
		catch (RuntimeException t) {
			throw t;

		}
		catch (Throwable e) { // FindBugs::REC_CATCH_EXCEPTION

			throw (e);
		}

	}

	public void readLock(Persistent entity) {
		if ((entity == null) || entity.isTransient()) {
			return;
		}
		EntityManager pm = getPersistenceManager();
		// Locks need an active transaction; outside one the call does nothing.
		if (pm == null || !isTransactionActive()) { // outside of transaction,
			// not allowed to do lock
			return;
		}
		pm.lock(entity, LockModeType.READ);
	}

	public void writeLock(Persistent entity) {
		if ((entity == null) || entity.isTransient()) {
			return;
		}
		EntityManager pm = getPersistenceManager();
		if (pm == null || !isTransactionActive()) { // outside of transaction,
			// not allowed to do lock
			return;
		}
		pm.lock(entity, LockModeType.WRITE);

	}

	public void makeDirty(Persistent entity) {
		if ((entity == null) || entity.isTransient()) {
			return;
		}

		final EntityManager pm = getPersistenceManager();
		// Outside a transaction there is no unit of work that would write the change, so nothing
		// is marked.
		if (pm == null || !isTransactionActive()) { // outside of transaction
			return;
		}
		JpaEntityManager jpaEM = JpaHelper.getEntityManager(pm);
		if (jpaEM == null) {
			return;
		}
		Session session = jpaEM.getServerSession();
		final ClassDescriptor descriptor = session.getDescriptor(entity);
		DirectToFieldMapping mapping = (DirectToFieldMapping) descriptor.getMappingForAttributeName("entityVersion");
		// entityVersion must be mapped as a direct-to-field numeric attribute on every entity
		// passed here; otherwise the cast throws before any change is recorded.
		int original = ((Number) mapping.getAttributeValueFromObject(entity)).intValue();
		final ChangeTracker ct;
		if (entity instanceof ChangeTracker) {
			ct = (ChangeTracker) entity;
			// report a change of entityVersion to the change listener so the
			// entity is seen as changed
			if (ct != null) {
				// Firing a change of entityVersion from its current value to value + 1 (e.g. 7 to
				// 8) makes the change listener record the entity as changed, so the commit writes
				// it and bumps its version even when no other attribute changed.
				AttributeChangeListener changeListener = (AttributeChangeListener) ct._persistence_getPropertyChangeListener();
				if (changeListener != null) {
					changeListener.propertyChange(new PropertyChangeEvent(entity, mapping.getAttributeName(), original,
							(original + 1)));

				}
			}
		}
		else if (entity instanceof Trackable) {
			// mark the last modified date through its setter, which the
			// Trackable interface does not declare.
			// Exceptions are swallowed.
			try {
				Method method = getSetLastModifiedDateMethod((Trackable) entity);
				method.invoke(entity, new Date());
			}
			catch (Throwable t) {
			}
		}
	}

	/**
	 * Looks up the setLastModifiedDate(Date) method of the entity class,
	 * caching it per class.
	 */

	private Method getSetLastModifiedDateMethod(Trackable entity) throws Exception {

		// Trackable interface does not have 'setLastModifiedDate'
		if (entity == null) {
			return null;
		}
		String methodName = "setLastModifiedDate";
		// Use class name as part of the key since entity may be java object
		// type.
		String key = entity.getClass().getName() + "." + methodName;

		Method method = setLastModifiedDateMethods.get(key);
		if (method != null) {
			return method;
		}
		// getMethod throws NoSuchMethodException rather than returning null when the class has no
		// public setLastModifiedDate(Date); the caller swallows it.
		method = entity.getClass().getMethod("setLastModifiedDate", new Class[] { Date.class });
		if (method != null) {
			setLastModifiedDateMethods.put(key, method);
		}
		return method;

	}

	/**
	 * @see PersistentBaseImpl#deleteEntity(Persistent)
	 */
	public <E extends Persistent> void deleteEntity(Collection<E> entities) {

		if (entities != null) {
			for (E entity : entities) {
				deleteEntity(entity);
			}
		}
	}

	/**
	 * @see PersistentBaseImpl#deleteEntity(Persistent)
	 */
	public <E extends Persistent> void deleteEntity(E... entities) {
		if (entities != null) {
			for (E entity : entities) {
				deleteEntity(entity);
			}
		}
	}

	/**
	 *
	 * It is assumed to delete is usually only called internally in om process
	 * and caller should only call it when they are sure the entity they wanted
	 * to delete
	 *
	 */
	public <E extends Persistent> void deleteEntity(E entity) {

		final EntityManager pm = getPersistenceManager();
		if (entity == null) {
			throw new IllegalArgumentException("null entity");
		}

		try {
			// A detached entity is connected first so that remove works on a managed instance.
			if (isDetached(entity) && !isTransient(entity)) {
				entity = connect(entity);
			}
			if (entity == null || !isPersistent(entity)) {
				throw new IllegalArgumentException("non-persistent entity");
			}
			// Removing an entity already removed in this transaction is ignored.
			if (isDeleted(entity)) {
				return;
			}
		    pm.remove(entity);
		}

		catch (RuntimeException t) {
			throw t;
		}
		catch (Throwable e) { // FindBugs::REC_CATCH_EXCEPTION fix
			throw (e);
		}

	}

	public void reset() {
		// close only acts in JSE; in JEE this just re-fetches the same entity manager.
		close();
		em = getPersistenceManager();
	}

	/**
	 * In JSE, closes the EntityManager allocated for this bean if it is still
	 * open, and removes it from the cache of unclosed entity managers.
	 */
	public void close() {
		if (!appManagedEnv) {
			return;
		}
		try {
			// Only the entity manager this bean itself created is closed; one injected through
			// setPersistenceManager or borrowed from the shared cache belongs to its creator and
			// is left open.
			if (em != null && em.isOpen() && em == originalAllocatedEm) {
				em.close();
				unclosedEMs.remove(em);
				em = null;
				originalAllocatedEm = null;
			}
		}
		catch (IllegalStateException e) { // handle IllegalStateException
		}
	}
	
	/**
	 * Clear the persistence context, causing all managed entities to become detached
	 */
	public void clear() { 
		em = getPersistenceManager();
		if (em!=null) {
			em.clear();
		}
	}

	protected void close(Finder finder) {
		if (finder != null) {
			finder.close();

		}
	}

	public Finder getFinder() {
		Finder finder = PomsPersistenceHelper.makeFinder();
		if (finder instanceof PersistentBaseImpl) {
			// The finder shares this bean's entity manager, so it sees the same persistence
			// context and uncommitted changes.
			EntityManager em = this.getPersistenceManager();
			((PersistentBaseImpl) finder).setPersistenceManager(em);
		}
		return finder;
	}

	/**
	 * Same as <code>refresh(Persistent)</code>.
	 *
	 * @param p
	 */
	protected void retrieve(Persistent p) {
		refresh(p);
	}

	/**
	 * Same as <code>refresh(Collection)</code>.
	 *
	 * @param col
	 */
	protected void retrieveAll(Collection<? extends Persistent> col) {
		refresh(col);
	}

	protected Object newObjectIdInstance(Class<?> klass, String key) {
		return new ObjectId(klass, key);
	}

	/**
	 * Accepts an ObjectId or an oid string; validate is not used.
	 */
	protected Object getObjectById(Object oid, boolean validate) {
		if (oid instanceof ObjectId) {
			final ObjectId objId = (ObjectId) oid;
			final EntityManager pm = getPersistenceManager();
			return pm.find(typeRegistry.classFor(objId.getObjectClass()), objId.getPrimaryKey());
		}
		else if (oid instanceof String) {
			return getObjectById((String) oid);
		}
		return null;
	}

	/**
	 * Returns whether the given attribute of the entity has changed in the
	 * current unit of work.
	 */
	public boolean isDirty(Persistent entity, String attributeName) {
		EntityManager pm = null;
		JpaEntityManager jpaem = null;
		UnitOfWorkImpl uow;
		ObjectChangeSet ocs;
		if (entity == null || attributeName == null) {
			return false;
		}

		if (this.isDetached(entity)) { // detached
			return false;
		}
		pm = getPersistenceManager();

		jpaem = JpaHelper.getEntityManager(pm);
		if (jpaem == null) {
			return false;
		}

		uow = (UnitOfWorkImpl) jpaem.getUnitOfWork();
		ocs = getChangetSet(entity, uow);
		if (ocs == null) {
			return false;
		}
		if (ocs.getChangesForAttributeNamed(attributeName) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Get set of attributes of an entity have been dirty in current session
	 *
	 * @param entity
	 * @return attribute names
	 */
	public Set<String> getDirtyAttributeNames(Persistent entity) {

		EntityManager em;
		JpaEntityManager jpaem;
		UnitOfWorkImpl uow;
		ObjectChangeSet ocs;
		HashSet<String> result = new HashSet<String>();
		em = getPersistenceManager();
		if (em == null) {
			return result;
		}
		jpaem = JpaHelper.getEntityManager(em);
		if (jpaem == null) {
			return result;
		}
		uow = (UnitOfWorkImpl) jpaem.getUnitOfWork();

		ocs = getChangetSet(entity, uow);
		if (ocs == null) {
			return result;
		}

		List<String> attNames = ocs.getChangedAttributeNames();
		result.addAll(attNames);
		return result;

	}

	/**
	 * Get changes on an object in current entity manager, from its change
	 * listener or else calculated against its backup clone.
	 */

	protected ObjectChangeSet getChangetSet(Object object, UnitOfWorkImpl uow) {
		// With weaved change tracking the listener already holds the change set; otherwise it is
		// computed by comparing with the backup clone, and any failure yields null.
		if (object instanceof ChangeTracker) {
			AttributeChangeListener listener = (AttributeChangeListener) ((ChangeTracker) object)._persistence_getPropertyChangeListener();
			if (listener != null) {
				return listener.getObjectChangeSet();
			}
		}
		ObjectChangeSet ocs = null;
		try {
			ClassDescriptor descriptor = uow.getClassDescriptor(object);
			ObjectChangePolicy changePolicy = descriptor.getObjectChangePolicy();
			UnitOfWorkChangeSet changeSet = new UnitOfWorkChangeSet();
			Object backUp = uow.getBackupClone(object);

			// An object with no backup clone is compared as new, so every mapped attribute counts
			// as changed; a new object of an aggregate descriptor with a backup is compared
			// against that backup instead.
			boolean isNew = (backUp == null) || uow.isObjectNew(object) && (!descriptor.isAggregateDescriptor());
			ocs = changePolicy.calculateChanges(object, backUp, isNew, changeSet, uow, descriptor, false);
		}
		catch (Exception ex) {
			// nothing to do
		}
		return ocs;
	}

	/**
	 * Detach an instance from PersistenceManager.
	 *
	 * @param entity
	 * @return detached entity
	 */
	public <E extends Persistent> E detach(E entity) {
		EntityManager em = getPersistenceManager();
		if (em != null) {
			em.unwrap(EntityManagerImpl.class).detach(entity);
		}
		return entity;
	}

	/**
	 * @see PersistentBaseImpl#detach(Persistent)
	 */
	public <E extends Persistent> Collection<E> detach(Collection<E> entities) {

		if (entities != null) {
			for (final Persistent entity: entities) {
				detach(entity);
			}
		}
		return entities;
	}

	/**
	 * @see PersistentBaseImpl#detach(Persistent)
	 */

	public <E extends Persistent> E[] detach(E... entities) {
		E result[] = null;
		if (entities != null) {
			result = entities;
			for (Persistent entity : entities) {
				detach(entity);
			}
		}
		return result;
	}

	/**
	 * Get the EntityMetaData of the specified Object.
	 *
	 * @param obj
	 *            An Object represents Entity
	 * @return EntityMetadata of the Object
	 */
	public EntityMetadata getEntityMetadata(Persistent obj) {
		if (obj == null || getPersistenceManager() == null) {
			return null;
		}
		JpaEntityManager jem = JpaHelper.getEntityManager(getPersistenceManager());
		if (jem == null) {
			return null;
		}
		Class theIntf = typeRegistry.interfaceFor(obj.getClass());
		return new JpaEntityMetadata(jem.getActiveSession().getClassDescriptor(obj), theIntf);
	}

	/**
	 * Get the EntityMetaData of the specified Class_
	 *
	 * @param entityClass
	 *            The Class of the entity
	 * @return EntityMetadata of the Class_
	 */
	public EntityMetadata getEntityMetadata(Class entityClass) {
		if (entityClass == null || getPersistenceManager() == null) {
			return null;
		}
		JpaEntityManager jem = JpaHelper.getEntityManager(getPersistenceManager());
		if (jem == null) {
			return null;
		}
		Class theClass = typeRegistry.classFor(entityClass);
		Class theIntf = typeRegistry.interfaceFor(theClass);
		return new JpaEntityMetadata(jem.getActiveSession().getClassDescriptor(theClass), theIntf);
	}

	/**
	 *
	 * Determine if the Persistence Context is managed by JTA or RESOURCE LOCAL
	 *
	 *
	 * Persistence provider might allow users to access the resource-level
	 * transaction for an EntityTransaction instance in the presence of an active
	 * JTA transaction. However, portable applications will not use the
	 * resource-level transaction with JTA transactions without synchronization
	 * with the JTA transaction
	 *
	 *	
	 */
	public boolean isJTAManaged() {
		if (em == null) {
			em = getPersistenceManager();
		}
		try {
			// getTransaction throws IllegalStateException on a JTA entity manager, which is how
			// the two kinds are told apart here.
			em.getTransaction();
			// pm is not managed by jta
			return false;
		}
		catch (IllegalStateException e) {
			// pm is managed by jta
			return true;
		}
	}

	public void setLoggingLevel(LoggingLevel level) {
		int levelValue = convertLoggingLevel(level);
		setLoggingLevel(null, levelValue);
	}

	public LoggingLevel getLoggingLevel() {
		String category = null;
		return getLoggingLevel(category);
	}

	public void setLoggingLevel(LoggingCategory category, LoggingLevel level) {
		String categoryValue = convertLoggingCategory(category);
		int levelValue = convertLoggingLevel(level);
		setLoggingLevel(categoryValue, levelValue);
	}

	public LoggingLevel getLoggingLevel(LoggingCategory category) {
		String categoryValue = null;
		if (category != null) 
			categoryValue = convertLoggingCategory(category);
		return getLoggingLevel(categoryValue);
	}

	/**
	 * A null level makes the switch throw a NullPointerException.
	 */
	private int convertLoggingLevel(LoggingLevel level) {
		int value = 0;
		switch (level) {
		case ALL:
			value = SessionLog.ALL;
			break;
		case FINEST:
			value = SessionLog.FINEST;
			break;
		case FINER:
			value = SessionLog.FINER;
			break;
		case FINE:
			value = SessionLog.FINE;
			break;
		case CONFIG:
			value = SessionLog.CONFIG;
			break;
		case INFO:
			value = SessionLog.INFO;
			break;
		case WARNING:
			value = SessionLog.WARNING;
			break;
		case SEVERE:
			value = SessionLog.SEVERE;
			break;
		case OFF:
			value = SessionLog.OFF;
			break;
		default:
			throw new IllegalArgumentException("Invalue logging level value");
		}
		return value;
	}

	private LoggingLevel convertLoggingLevel(int level) {
		LoggingLevel value = null;
		switch (level) {
		case SessionLog.ALL:
			value = LoggingLevel.ALL;
			break;
		case SessionLog.FINEST:
			value = LoggingLevel.FINEST;
			break;
		case SessionLog.FINER:
			value = LoggingLevel.FINER;
			break;
		case SessionLog.FINE:
			value = LoggingLevel.FINE;
			break;
		case SessionLog.CONFIG:
			value = LoggingLevel.CONFIG;
			break;
		case SessionLog.INFO:
			value = LoggingLevel.INFO;
			break;
		case SessionLog.WARNING:
			value = LoggingLevel.WARNING;
			break;
		case SessionLog.SEVERE:
			value = LoggingLevel.SEVERE;
			break;
		case SessionLog.OFF:
			value = LoggingLevel.OFF;
			break;
		default:
			throw new IllegalArgumentException("Invalue logging level value");
		}
		return value;
	}

	private String convertLoggingCategory(LoggingCategory category) {
		String value = null;
		switch (category) {
		case CACHE:
			value = SessionLog.CACHE;
			break;
		case CONNECTION:
			value = SessionLog.CONNECTION;
			break;
		case DMS:
			value = SessionLog.DMS;
			break;
		case EJB:
			value = SessionLog.EJB;
			break;
		case EJB_OR_METADATA:
			// Maps to the literal category "metadata" rather than a SessionLog constant.
			value = "metadata";
			break;
		case EVENT:
			value = SessionLog.EVENT;
			break;
		case PROPAGATION:
			value = SessionLog.PROPAGATION;
			break;
		case PROPERTIES:
			value = SessionLog.PROPERTIES;
			break;
		case QUERY:
			value = SessionLog.QUERY;
			break;
		case SEQUENCING:
			value = SessionLog.SEQUENCING;
			break;
		case SERVER:
			value = SessionLog.SERVER;
			break;
		case SQL:
			value = SessionLog.SQL;
			break;
		case TRANSACTION:
			value = SessionLog.TRANSACTION;
			break;
		case WEAVER:
			value = SessionLog.WEAVER;
			break;
		default:
			throw new IllegalArgumentException("Invalue logging category value");
		}
		return value;
	}

	private void setLoggingLevel(String category, int level) {
		EntityManager em = getPersistenceManager();
		JpaEntityManager jem = JpaHelper.getEntityManager(em);
		ServerSession ss = jem.getServerSession();
		ServerPlatform sp = ss.getServerPlatform();
		SessionLog pl = sp.getServerLog();
		SessionLog sl = ss.getSessionLog();

		 // The level is applied to both the session log and the server platform log; a null
		 // category sets the level for all categories.
		 if (category != null) {
			sl.setLevel(level, category);
			pl.setLevel(level, category);
		 }
		 else {
		      sl.setLevel(level);
			  pl.setLevel(level);
		  }
	}

	private LoggingLevel getLoggingLevel(String categoty) {
		EntityManager em = getPersistenceManager();
		JpaEntityManager jem = JpaHelper.getEntityManager(em);
		ServerSession ss = jem.getServerSession();
		SessionLog sl = ss.getSessionLog();
		int level = 0;
		if (categoty != null) 
			level = sl.getLevel(categoty);
		else
			level = sl.getLevel();
		return convertLoggingLevel(level);
	}
	
	/**
	 * Assignes new entity id to entity from next sequence number value
	 */
	public void assignEntityId(Persistent entity) throws PersistenceRuntimeException {
		if (entity==null)
			return;
		try {
			EntityManager entityManager = getPersistenceManager();
			EntityManagerImpl emi = entityManager.unwrap(EntityManagerImpl.class);
			Session session = emi.unwrap(Session.class);
			if (session != null) {
				// The next sequence value for the entity's class becomes its primary key; failures
				// are logged, not thrown, leaving the key unchanged.
				long id = session.getNextSequenceNumberValue(entity.getClass()).longValue();
				entity.setPrimaryKey(id);
			}
		} catch (Exception e) {
			log.exception("poms.cant.assign.entityid", new PersistenceRuntimeException(e), new Object[] { entity.getClass().getName(), e.getMessage() });
		}
	}

}
