package oracle.communications.platform.persistence;

import java.util.Collection;

import oracle.communications.platform.exception.PersistenceRuntimeException;

/**
 * This interface describes the top-level convenience class that a POMS
 * client uses to perform POMS operations.  PersistenceManager offers methods
 * to retrieve, create or delete data, manage transactions, or perform
 * a variety other functions.
 */
public interface PersistenceManager extends PersistenceManagerInternal
{
	/**
	 * Create the entity instances passed as arguments in the data store managed by POMS.
	 * 
	 * @param entity the entity instance to be made persistent
	 * 
	 * @return a connected version of the input entity that contains server assigned
	 *         attribute values
	 */
	public abstract <E extends Persistent> E createEntity(E entity);

	/**
	 * Create the entity instances passed as arguments in the data store managed by POMS.
	 * 
	 * @param entities the entity instances array to be made persistent
	 * 
	 * @return the connected versions of the input entities that contain server assigned
	 *         attribute values
	 */
	public abstract <E extends Persistent> E[] createEntity(E... entities);

	/**
	 * Create the entity instances passed as arguments in the data store managed by POMS.
	 * 
	 * @param entities the entity instances collection to be made persistent
	 * 
	 * @return the new versions of the input entities that contain server assigned
	 *         attribute values
	 */
	public abstract <E extends Persistent> Collection<E> createEntity(Collection<E> entities);

	/**
	 * Create the entity instances passed as arguments in the data store managed by POMS.
	 * 
	 * @param entity the entity instance to be made persistent
	 */
	public abstract void createEntityByPersist(Persistent entity);

	/**
	 * Create the entity instances passed as arguments in the data store managed by POMS.
	 * 
	 * @param entities the entity instances array to be made persistent
	 */
	public abstract void createEntityByPersist(Persistent... entities);

	/**
	 * Create the entity instances passed as arguments in the data store managed by POMS.
	 * 
	 * @param entities the entity instances collection to be made persistent
	 */
	public abstract void createEntityByPersist(Collection<Persistent> entities);

	/**
	 * Update the entity instances passed as arguments in the data store managed by POMS.
	 * 
	 * @param entity the entity instance to be updated
	 * 
	 * @return the connected version of the input entity
	 */
	public abstract <E extends Persistent> E updateEntity(E entity);

	/**
	 * Update the entity instances passed as arguments in the data store managed by POMS.
	 * 
	 * @param entities the entity instances array to be updated
	 * 
	 * @return the connected versions of the input entities
	 */
	public abstract <E extends Persistent> E[] updateEntity(E... entities);

	/**
	 * Update the entity instances passed as arguments in the data store managed by POMS.
	 * 
	 * @param entities the entity instances collection to be updated
	 * 
	 * @return the connected new versions of the input entities
	 */
	public abstract <E extends Persistent> Collection<E> updateEntity(Collection<E> entities);

	/**
	 * Delete the entity instances passed as arguments from the data store managed by POMS.
	 * The input entities will be transient after the call.
	 * 
	 * @param entity the entity instance to be deleted
	 */
	public abstract <E extends Persistent> void deleteEntity(E entity);

	/**
	 * Delete the entity instances passed as arguments from the data store managed by POMS.
	 * The input entities will be transient after the call.
	 * 
	 * @param entities the entity instances array to be deleted
	 */
	public abstract <E extends Persistent> void deleteEntity(E... entities);

	/**
	 * Delete the entity instances passed as arguments from the data store managed by POMS.
	 * The input entities will be transient after the call.
	 * 
	 * @param entities the entity instances collection to be deleted
	 */
	public abstract <E extends Persistent> void deleteEntity(Collection<E> entities);
	
	/**
	 * This method indicates whether JTA is in use.
	 * 
	 * @return true if JTA is in use; false otherwise
	 * 
	 * @see javax.transaction.UserTransaction
	 */
	public abstract boolean isJTAManaged();

	/**
	 * Set the POMS message logging level.  The logging level applies to all activities
	 * of the POMS agent.
	 * 
	 * The allowable settings:
	 * 
	 * <pre>
	 *  OFF
	 *  SEVERE
	 *  WARNING
	 *  INFO
	 *  CONFIG
	 *  FINE
	 *  FINER
	 *  FINEST
	 * </pre>
	 * 
	 * @param level the logging level to be imposed by the server
	 */
	public abstract void setLoggingLevel(LoggingLevel level);

	/**
	 * Get the current level of POMS message logging.
	 * 
	 * The allowable settings:
	 * 
	 * <pre>
	 *  OFF
	 *  SEVERE
	 *  WARNING
	 *  INFO
	 *  CONFIG
	 *  FINE
	 *  FINER
	 *  FINEST
	 * </pre>
	 * 
	 * @return the current logging level.  A value of <code>null</code> indicates
	 *         that logging is off.
	 */
	public abstract LoggingLevel getLoggingLevel();

	/**
	 * Set the POMS message logging level.  The logging level applies to a specific
	 * category of POMS activities.
	 * 
	 * The allowable settings:
	 * 
	 * <pre>
	 *  OFF
	 *  SEVERE
	 *  WARNING
	 *  INFO
	 *  CONFIG
	 *  FINE
	 *  FINER
	 *  FINEST
	 * </pre>
	 * 
	 * @param category The POMS logging category
	 * @param level the logging level to be imposed by the server
	 */
	public abstract void setLoggingLevel(LoggingCategory category, LoggingLevel level);

	/**
	 * Get the current level of POMS message logging for a specific category.
	 * 
	 * The allowable settings:
	 * 
	 * <pre>
	 *  OFF
	 *  SEVERE
	 *  WARNING
	 *  INFO
	 *  CONFIG
	 *  FINE
	 *  FINER
	 *  FINEST
	 * </pre>
	 * 
	 * @param category The POMS logging category
	 * 
	 * @return the current logging level.  A value of <code>null</code> indicates
	 *         that logging is off.
	 */
	public abstract LoggingLevel getLoggingLevel(LoggingCategory category);
	
	/**
	 * Acquire a POMS finder.  The finder is used to retrieve entities that match
	 * a specific predicate.
	 * 
	 * @return a finder instance
	 */
	public abstract Finder getFinder();

	/**
	 * Assign and set the entity's id for the particular entity regardless of any previously assigned
	 * ids.
	 * 
	 * @param entity the instance for which the ID is being assigned.
	 * 
	 * @throws PersistenceRuntimeException if the id assignment fails
	 */
	public abstract void assignEntityId(Persistent entity) throws PersistenceRuntimeException;
}
