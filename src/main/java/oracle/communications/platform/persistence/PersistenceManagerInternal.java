package oracle.communications.platform.persistence;

import java.util.Collection;
import java.util.Set;

import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * This interface describes the less commonly used methods of PersistenceManager.
 */
public interface PersistenceManagerInternal
{
	/**
	 * Method returns true if the object is transient.
	 * 
	 * @param object the object
	 * 
	 * @return true if the object is transient
	 */
	public abstract boolean isTransient(Object object);

	/**
	 * Method returns true if the object is persistent.
	 * 
	 * @param object the object
	 * 
	 * @return true if the object is persistent
	 */
	public abstract boolean isPersistent(Object object);

	/**
	 * Method returns true if the object is transactional.
	 * 
	 * @param object the object
	 * 
	 * @return true if the object is transactional
	 */
	public abstract boolean isTransactional(Object object);

	/**
	 * Method returns true if the object is new, i.e. will be inserted at commit.
	 * 
	 * @param object the object
	 * 
	 * @return true if the object is new
	 */
	public abstract boolean isNew(Object object);

	/**
	 * Method returns true if the object is dirty.
	 * 
	 * @param object the object
	 * 
	 * @return true if the object is dirty
	 */
	public abstract boolean isDirty(Object object);

	/**
	 * Method returns true if the object is deleted.
	 * 
	 * @param object the object
	 * 
	 * @return true if the object is deleted
	 */
	public abstract boolean isDeleted(Object object);

	/**
	 * Method returns true if the object is detached.
	 * 
	 * @param object the object
	 * 
	 * @return true if the object is detached
	 */
	public abstract boolean isDetached(Object object);

	/**
	 * Method returns a unique identity of the object.
	 * 
	 * @param object the object
	 * 
	 * @return the object id
	 */
	public abstract String getObjectId(Object object);

	/**
	 * Get the id of the given entity.
	 * 
	 * @param entity the POMS entity instance
	 * 
	 * @return the POMS id of the given entity instance
	 */
	public abstract ObjectId getPomsObjectId(Persistent entity);

	/**
	 * Method returns the object identified by the given class and primary key.
	 * 
	 * @param pcClass the object's class
	 * @param pkId the object's primary key
	 * 
	 * @return the object
	 */
	public abstract Object getObjectById(Class pcClass, long pkId);

	/**
	 * Method returns the object identified by the given object id.
	 * 
	 * @param objectId the object id
	 * 
	 * @return the object
	 */
	public abstract Object getObjectById(String objectId);

	/**
	 * Method returns true if the entity manager is closed.
	 * 
	 * @return true if the entity manager is closed.
	 */
	public abstract boolean isClosed();

	/**
	 * Method returns true if the transaction is active.
	 * 
	 * @return true if the transaction is active
	 */
	public abstract boolean isTransactionActive();

	/**
	 * Encapsulate an entity instance in support of persistent operations.
	 * 
	 * @param entity the transient instance to be connected with POMS
	 * 
	 * @return the passed in instance, now connected with POMS
	 */
	public abstract <E extends Persistent> E connect(E entity);

	/**
	 * Encapsulate entity instances in support of persistent operations.
	 * 
	 * @param entities the set of transient instances to be connected with POMS
	 * 
	 * @return the passed in instances, now connected with POMS
	 */
	public abstract <E extends Persistent> Collection<E> connect(Collection<E> entities);

	/**
	 * Encapsulate entity instances in support of persistent operations.
	 * 
	 * @param entities the set of transient instances to be connected with POMS
	 * 
	 * @return the passed in instances, now connected with POMS
	 */
	public abstract <E extends Persistent> E[] connect(E... entities);

	/**
	 * Load into the given entity the persistent state of its data store
	 * representation.
	 * 
	 * @param entity the entity to be refreshed
	 * 
	 * @return the updated instance of the entity
	 */
	public abstract <E extends Persistent> E refresh(E entity);

	/**
	 * Load into the given entities the persistent state of their data store
	 * representations.
	 * 
	 * @param entities the entities to be refreshed
	 * 
	 * @return the updated instances of the input entities
	 */
	public abstract <E extends Persistent> Collection<E> refresh(Collection<E> entities);

	/**
	 * Load into the given entities the persistent state of their data store
	 * representations.
	 * 
	 * @param entities the entities to be refreshed
	 * 
	 * @return the updated instances of the input entities
	 */
	public abstract <E extends Persistent> E[] refresh(E... entities);

	/**
	 * Accept a copy of a transient entity instance and insert its state into this
	 * persistence context.
	 * 
	 * @param entity a transient instance with its state populated.
	 * 
	 * @return the attached instance of the caller provided entity
	 */
	public abstract <E extends Persistent> E attach(E entity);

	/**
	 * Accept copies of transient entity instances and insert their state into this
	 * persistence context.
	 * 
	 * @param entities transient instances with their state populated.
	 * 
	 * @return the attached instances of the caller provided entities
	 */
	public abstract <E extends Persistent> Collection<E> attach(Collection<E> entities);

	/**
	 * Accept copies of transient entity instances and insert their state into this
	 * persistence context.
	 * 
	 * @param entities transient instances with their state populated.
	 * 
	 * @return the attached instances of the caller provided entities
	 */
	public abstract <E extends Persistent> E[] attach(E... entities);

	/**
	 * Return the passed argument entity, disconnected from POMS.
	 * 
	 * @param entity the connected instance to be disconnected from POMS
	 * 
	 * @return the caller provided entity now disconnected from POMS
	 */
	public abstract <E extends Persistent> E detach(E entity);

	/**
	 * Return the passed argument entities, disconnected from POMS.
	 * 
	 * @param entities the connected instances to be disconnected from POMS
	 */
	public abstract <E extends Persistent> Collection<E> detach(Collection<E> entities);

	/**
	 * Return the passed argument entities, disconnected from POMS.
	 * 
	 * @param entities the connected instances to be disconnected from POMS
	 */
	public abstract <E extends Persistent> E[] detach(E... entities);

	/**
	 * Search the data store for entity instances that share the type of
	 * <code>entity</code> and match its populated attributes.  If
	 * <code>attributeNames</code> is given, only the named attributes are used to
	 * build the search predicate; otherwise the populated attributes of the entity
	 * are used.
	 *
	 * @param <E>            the typing parameter that specifies that the collection
	 *                       elements are Persistent subclasses
	 * 
	 * @param entity         an instance of a POMS entity whose attribute values serve
	 *                       as the query seed
	 * 
	 * @param attributeNames String literals naming the attributes of the entity instance
	 *                       to use for building the search predicate
	 * 
	 * @return the collection of entity instances found in the data store
	 */
	public abstract <E extends Persistent> Collection<E> findEntity(E entity, String ... attributeNames);

	/**
	 * Obtain a POMS internal, persistence-capable transient instance of a class.
	 * 
	 * @return an internal, persistence-capable instance of the template class
	 */
	public abstract <E extends Persistent> E makeEntity(Class<E> entityClass);

	/**
	 * Reset a transactional data store resource manager to an initial state.
	 * <b>This hosting agent-specific method should not be directly called by the
	 * application.</b>.
	 */
	public abstract void reset();

	/**
	 * Release any resources used by this object, and render any POMS contexts obtained through this
	 * object unusable.
	 */
	public abstract void close();

	/**
	 * Break the association with the runtime context that tracks POMS entity instance states,
	 * freeing their resources for garbage collection.
	 */
	public abstract void clear();

	/**
	 * Obtain the UserTransaction instance used by this runtime environment.
	 * <b>This hosting agent-specific method should not be used by POMS application code.</b>.
	 * 
	 * @return the UserTransaction instance used by this runtime environment
	 */
	public abstract UserTransaction getTransaction() throws NamingException, SystemException;

	/**
	 * Flush or write pending changes to the data store without relinquishing physical resources.
	 */
	public abstract void flushTransaction();

	/**
	 * Flush the cache to the data store without waiting for commit.
	 */
	public abstract void flushOnly();

	/**
	 * Return true if the entity attribute value has changed but has not yet been sent to the data store.
	 * 
	 * @param entity the entity instance whose particular attribute must be tested.
	 * @param attributeName the String literal naming the attribute
	 * 
	 * @return true if the entity attribute value has changed.
	 */
	public abstract boolean isDirty(Persistent entity, String attributeName);

	/**
	 * Return the names of the attributes of the entity that have been set to a new value
	 * and have yet to be updated in the data store.
	 * 
	 * @param entity the entity instance whose changed attributes are to be searched
	 * @return a set of names of attributes that have been marked as dirty
	 */
	public abstract Set<String> getDirtyAttributeNames(Persistent entity);

	/**
	 * Return the native entity manager held in the POMS context.
	 * <b>This hosting agent-specific method should not be directly called by the
	 * application.</b>.
	 * 
	 * @return the native entity manager held in the POMS context
	 */
	public abstract EntityManager getPersistenceManager();

	/**
	 * Return the native entity manager held in the POMS context for the given entity.
	 * <b>This hosting agent-specific method should not be directly called by the
	 * application.</b>.
	 * 
	 * @return the native entity manager held in the POMS context
	 */
	public abstract EntityManager getPersistenceManager(Persistent entity);

	/**
	 * Acquire a read lock on the object until the transaction is committed.
	 * @param entity The POMS entity instance.
	 */
	public abstract void readLock(Persistent entity);

	/**
	 * Acquire a write lock on the object until the transaction is committed.
	 * @param entity The POMS entity instance.
	 */
	public abstract void writeLock(Persistent entity);

	/**
	 * Force this entity object to be updated even if there is no change to it.
	 * @param entity The POMS entity instance.
	 */
	public abstract void makeDirty(Persistent entity);

	/**
	 * Get the entity class metadata by Persistence instance  
	 * @param p The POMS entity instance.
	 */
	public abstract EntityMetadata getEntityMetadata(Persistent p);

	/**
	 * Get the entity class metadata by entity class
	 * @param entityClass The POMS entity class.
	 */
	public abstract EntityMetadata getEntityMetadata(Class entityClass);

    /**
     * Find an entity in the object tree of the given entity that is not yet managed by
     * the persistence manager.
     * 
     * @param entity POMS entity object whose related objects are checked against the persistence manager
     * @param <E> the typing parameter that specifies that the element is a <code>Persistent</code> subclass
     */
    public abstract <E extends Persistent> E findNonManagedEntity(E entity);

}
