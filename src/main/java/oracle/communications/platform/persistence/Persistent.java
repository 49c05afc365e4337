package oracle.communications.platform.persistence;

/**
 * This interface exposes the functional extensions surfaced by Persistent
 * entities.
 */
public interface Persistent
{
	/**
	 * Obtain the class of the persistent entity type.
	 *
	 * @return the class of the persistent entity type
	 */
	public abstract Class getEntityType();

	/**
	 * Obtain the OID of the persistent entity instance.
	 * 
	 * @return the OID of the persistent entity instance.
	 */
	public abstract String getOid();

	/**
	 * Get the primary key for the entity.
	 * 
	 * @return the primary key for the entity.
	 */
	public abstract Object getPrimaryKey();

	/**
	 * Set the primary key for the entity.
	 * 
	 * @param primaryKey the primary key for the entity.
	 */
	public abstract void setPrimaryKey(Object primaryKey);

	/**
	 * Get the id for the entity.
	 * 
	 * @return the id for the entity.
	 */
	public abstract long getEntityId();

	/**
	 * Get the entity class name of the instance.
	 * 
	 * @return the entity class name of the instance.
	 */
	public abstract String getEntityClass();

	/**
	 * This method returns the entity object version.
	 * 
	 * @return the entity object version
	 */
	public abstract int getEntityVersion();

	/**
	 * Method returns true if the entity id of the persistent entity object is valid.
	 * 
	 * @return true if the entity id of the persistent entity object is valid.
	 */
	public abstract boolean isEntityIdValid();

	/**
	 * Make an identifier for the entity.
	 * 
	 * @return an identifier for the entity.
	 */
	public abstract Identifier makeIdentifier();

	/**
	 * Mark the instance as transient.
	 */
	public abstract void makeTransient();

	/**
	 * This method indicates whether the particular attribute has been
	 * populated.
	 * 
	 * @param attributeName the String literal naming the attribute
	 * @return true if the attribute has been populated
	 */
	public abstract boolean isPopulated(String attributeName);

	/**
	 * Mark the attribute as not populated.
	 * 
	 * @param attributeName the String literal naming the attribute
	 */
	public abstract void unpopulate(String attributeName);

	/**
	 * Method returns true if the entity is transient.
	 * 
	 * @return true if the object is transient
	 */
	public abstract boolean isTransient();

	/**
	 * Method returns true if the object is persistent.
	 * 
	 * @return true if the object is persistent
	 */
	public abstract boolean isPersistent();

	/**
	 * Method returns true if the object is transactional.
	 * 
	 * @return true if the object is transactional
	 */
	public abstract boolean isTransactional();

	/**
	 * Method returns true if the object is new, i.e. will be inserted at commit.
	 * 
	 * @return true if the object is new
	 */
	public abstract boolean isNew();

	/**
	 * Method returns true if the object is dirty.
	 * 
	 * @return true if the object is dirty
	 */
	public abstract boolean isDirty();

	/**
	 * Method returns true if the entity is deleted.
	 * 
	 * @return true if the object is deleted
	 */
	public abstract boolean isDeleted();

	/**
	 * Method returns true if the object is detached.
	 * 
	 * @return true if the object is detached
	 */
	public abstract boolean isDetached();

	/**
	 * Encapsulate an entity instance in support of persistent operations.
	 * 
	 * @return the formerly transient instance that is now connected with POMS
	 */
	public abstract <E extends Persistent> E connect();

	/**
	 * Acquire the latest state from the POMS store for the entity.
	 * 
	 * @return an updated entity that incorporates the latest state of the POMS
	 *         store
	 */
	public abstract <E extends Persistent> E refresh();

	/**
	 * Attach a non-POMS copy of the entity.
	 *
	 * @return the attached entity
	 */
	public abstract <E extends Persistent> E attach();

	/**
	 * Return the entity description corresponding to this instance.
	 * 
	 * @return the entity description
	 */
	public abstract String getEntityDescription();
}
