package oracle.communications.platform.persistence.impl;

import javax.persistence.EntityManager;

import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.sessions.changesets.ObjectChangeSet;

/**
 * State queries on an entity, answered from the unit of work of the given entity manager.
 */
public class JpaEntityHelper {

	private JpaEntityHelper() {
	}

	/**
	 * True when the entity manager is open and its resource-local transaction is active, or, for a
	 * JTA entity manager, when it is joined to the active transaction.
	 */
	public static boolean isInTransaction(EntityManager em) {
		if (em == null || !em.isOpen()) {
			return false;
		}
		try {
			// A JTA entity manager throws IllegalStateException from getTransaction, so joining is
			// checked instead.
			return em.getTransaction().isActive();
		}
		catch (IllegalStateException jta) {
			return em.isJoinedToTransaction();
		}
	}

	/**
	 * True when the entity was made persistent (new) in the entity manager's unit of work.
	 */
	public static boolean isNewPersist(EntityManager em, Object entity) {
		UnitOfWorkImpl uow = getUnitOfWork(em);
		// False for a closed entity manager, which has no unit of work.
		return uow != null && uow.isCloneNewObject(entity);
	}

	/**
	 * True when the entity manager manages the entity, or holds it removed until the commit.
	 */
	public static boolean holds(EntityManager em, Object entity) {
		// contains is false for a removed entity, so removal is checked as well.
		return em.contains(entity) || isRemoved(em, entity);
	}

	/**
	 * True when the unit of work holds changes for the entity that are not written yet.
	 */
	public static boolean isDirty(EntityManager em, Object entity) {
		UnitOfWorkImpl uow = getUnitOfWork(em);
		// An unregistered entity has no changes to compute.
		if (uow == null || !uow.isObjectRegistered(entity)) {
			return false;
		}
		// The changes are computed when called, so edits that are not yet flushed are counted.
		ObjectChangeSet changes = uow.getCurrentChanges().getObjectChangeSetForClone(entity);
		return changes != null && changes.hasChanges();
	}

	/**
	 * True when the entity was removed in the entity manager's unit of work.
	 */
	public static boolean isRemoved(EntityManager em, Object entity) {
		UnitOfWorkImpl uow = getUnitOfWork(em);
		return uow != null && uow.isObjectDeleted(entity);
	}

	/**
	 * Null for a closed entity manager or one that is not EclipseLink's.
	 */
	private static UnitOfWorkImpl getUnitOfWork(EntityManager em) {
		if (em == null || !em.isOpen()) {
			return null;
		}
		JpaEntityManager jpaem = JpaHelper.getEntityManager(em);
		return jpaem == null ? null : (UnitOfWorkImpl) jpaem.getUnitOfWork();
	}

}
