package oracle.communications.platform.persistence;

import java.util.Collection;

/**
 * Maps the weakReference relationship between two entities linking via a
 * uniquely identifying value; typically we expect to use the OBJID value for
 * this purpose.
 */
public interface WeakReference
		extends
		Cloneable,
		Collection
{

	/**
	 * Returns the class name of the object the WeakReference represents. For
	 * example, for the Person relationship data, the returned value is
	 * "oracle.communications.ordermanagement.impl.party.PersonData".
	 *
	 * @return the fully-qualified name of the class represented by this object.
	 */
	public String getKlass();

	/**
	 * Sets the class name of the object the WeakReference represents. For
	 * example, for the Person relationship data, the returned value is
	 * "oracle.communications.ordermanagement.impl.party.PersonData".
	 *
	 * @param klass
	 *            the fully-qualified name of the class represented by this
	 *            object.
	 */
	public void setKlass(String klass);

	/**
	 * Gets the identifying value of the referenced object as a long value.
	 *
	 * @return long value of the referenced object.
	 */
	public long getRef();

	/**
	 * Sets identifying value of the referenced object as a long value.
	 *
	 * @param ref
	 *            long value of the referenced object.
	 */
	public void setRef(long ref);

	/**
	 * Gets the object reference.
	 *
	 * @return the referenced object.
	 */
	public Persistent getObject();

	/**
	 * Sets the object reference.
	 *
	 * @param object
	 *            the object to reference.
	 */
	public void setObject(Persistent object);

	/**
	 * Checks if this weak reference maps to the specified object
	 *
	 * @param object
	 *            the object to check for.
	 * @return <code>true</code> if this instance maps to the specified object;
	 *         <code>false</code> otherwise
	 */
	public boolean references(Persistent object);
}
