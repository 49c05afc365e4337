/*
 * Base for persistent entities. Attach, refresh, connect and the state checks are routed to the
 * inherited PersistentBaseImpl operations, with the entity itself as the argument. After attach,
 * refresh or connect, the base is closed when no transaction is active. Subclasses supply
 * isTransient, isPersistent and isDetached.
 */
package oracle.communications.platform.persistence.impl;

import oracle.communications.platform.logging.Log;
import oracle.communications.platform.logging.LogFactory;
import oracle.communications.platform.persistence.Persistent;

/**
 * PersistentImpl abstract class.
 */
public abstract class PersistentImpl extends PersistentBaseImpl implements Persistent {

	private static Log log = LogFactory.getLog(PersistentImpl.class);

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#attach()
	 */
	public <E extends Persistent> E attach() {
		// Delegates to attach(false), which may itself close the base before this method checks
		// again.
		E entity = this.<E> attach(false);

		// The check runs after the operation, so the base is closed only if no transaction is
		// active at that point.
		if (!this.isTransactional()) {
			super.close();
		}
		return entity;
	}

	public <E extends Persistent> E attach(boolean attachTransient) {
		// The cast to E is unchecked, so the caller's chosen type is not verified here.
		E entity = attach((E) this);

		if (!this.isTransactional()) {
			super.close();
		}
		return entity;
	}

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#refresh()
	 */
	public <E extends Persistent> E refresh() {
		E entity = this.refresh((E) this);
		if (!this.isTransactional()) {
			super.close();
		}
		return entity;
	}

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#connect()
	 */
	public <E extends Persistent> E connect() {
		E entity = this.connect((E) this);
		if (!this.isTransactional()) {
			super.close();
		}
		return entity;
	}

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#isTransient()
	 */
	public abstract boolean isTransient();

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#isPersistent()
	 */
	public abstract boolean isPersistent();

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#isTransactional()
	 */
	public boolean isTransactional() {
		// Decides whether attach, refresh and connect close the base.
		return super.isTransactionActive();
	}

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#isNew()
	 */
	public boolean isNew() {
		return super.isNew(this);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#isDirty()
	 */
	public boolean isDirty() {
		return super.isDirty(this);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#isDeleted()
	 */
	public boolean isDeleted() {
		return super.isDeleted(this);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#isDetached()
	 */
	public abstract boolean isDetached();

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#makeDirty()
	 */
	public void makeDirty() {
		super.makeDirty(this);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.platform.persistence.Persistent#getEntityDescription()
	 */
	public String getEntityDescription() {
		// The description is whatever toString yields for the concrete class.
		return this.toString();
	}

}
