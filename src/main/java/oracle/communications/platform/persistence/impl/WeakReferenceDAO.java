package oracle.communications.platform.persistence.impl;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistryBase;
import oracle.communications.platform.persistence.WeakReference;

/**
 * Presents the reference as a collection of zero or one element, the resolved object.
 */
public class WeakReferenceDAO extends AbstractCollection implements
		WeakReference, Serializable {
	private static final long serialVersionUID = 1L;
	protected static TypeRegistryBase typeRegistry;

	static {
		try {
		// A failure here leaves typeRegistry null, and later discriminator lookups throw
		// NullPointerException.
		typeRegistry = PomsTypeRegistryBean.getTypeRegistry();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected String klass;
	protected long ref;
	/**
	 * The cached object is not copied by clone, so a clone loads the object again on first access.
	 */
	protected Persistent obj = null; // Used as a look-aside buffer

	public Object clone() {
		WeakReferenceDAO obj = new WeakReferenceDAO();
		obj.setKlass(getKlass() != null ? new String(getKlass()) : null);
		obj.setRef(getRef());
		return obj;
	}

	public String getKlass() {
		return klass;
	}

	public void setKlass(String klass) {
		this.klass = klass;
	}

	public long getRef() {
		return ref;
	}

	public void setRef(long ref) {
		this.ref = ref;
	}

	public Persistent getObject() {

		// Check to see if we have the object in memory
		if (obj != null)
			return obj;

		// A ref of zero or less means no reference, so nothing is loaded.
		if (klass != null && ref > 0) {
			PersistenceManager mgr = null;
			try {
				// We don't have the object in memory, so we get it based on the
				// entity class.
				mgr = new PersistenceManagerBean();
				Class<?> entityClass = typeRegistry.classForDiscriminator(klass);
				// The loaded object is cached, so later calls skip the database.
				obj = (Persistent) mgr.getObjectById(entityClass, ref);

			} catch (Throwable t) {
				// Any lookup failure makes the reference read as empty instead of throwing.
				return null;

			} finally {
				if (mgr != null) {
					mgr.close();
				}
			}
			return obj;
		}

		return null;
	}

	/**
	 * setObject is a method that "sets" the object used in getObject. There are
	 * three allowable cases: 1- A non-null object is provided, and it has a
	 * valid primary key 2- The input object is null (this sets the refs/klass
	 * to null) 3- The object is transient and a value has been assigned to its
	 * oid
	 * 
	 * @param object
	 */
	public void setObject(Persistent object) {
		if (object == null) {
			klass = null;
			ref = 0;
			obj = null;
		} else if (object.isPersistent() || (object.getOid() != null)) {
			klass = typeRegistry.discriminatorForClass(object.getClass());
			// Assumes the primary key is a Long; any other key type fails this cast.
			ref = ((Long)object.getPrimaryKey()).longValue();
			obj = object;
		} else {
			// a transient (non-persistent) object without an oid is not allowed
			throw new IllegalArgumentException("Invalid Non-Persistent Object");
		}
	}

	public boolean references(Persistent object) {
		// An empty reference matches only null, and null matches only an empty reference.
		if (klass == null || ref <= 0) {
			return (object == null);
		}
		if (object == null) {
			return false;
		}
		if (object.isPersistent() || (object.getOid() != null)) {
			return (klass
					.equals(typeRegistry.discriminatorForClass(object.getClass())) && (ref == ((Long)object.getPrimaryKey()).longValue()));
		} else {
			throw new IllegalArgumentException("Invalid Non-Persistent Object");
		}
	}

	public Iterator iterator() {
		List<Persistent> l = new ArrayList<Persistent>();
		// When the object cannot be resolved the iterator yields nothing, as size reports 0.
		Persistent object = getObject();
		if (object != null) {
			l.add(object);
		}
		return l.iterator();
	}

	public int size() {
		return ((getObject() != null) ? 1 : 0);
	}
}
