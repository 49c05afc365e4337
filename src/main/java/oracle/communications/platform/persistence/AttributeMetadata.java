package oracle.communications.platform.persistence;

/**
 * Describes one attribute of a persisted entity so callers can read its type, element type and
 * value without knowing the concrete class.
 */
public interface AttributeMetadata {

	/**
	 * for structured attribute the class of the children. For String, this is
	 * String or Object
	 * 
	 */
	public Class getAttributeType();

	/**
	 * for collections, the type of element
	 * 
	 */
	public Class getElementType();

	/**
	 * true if the attribute is a collection or an array
	 * 
	 */
	public boolean isDependent();

	/**
	 * name of the attribute
	 * 
	 */
	public String getName();

	/**
	 * true if all the nested attribute are table, referenced using a foreign
	 * key
	 * 
	 */
	public boolean isRelationship();

	/**
	 * value of this attribute on the given persistent
	 * 
	 */
	public Object getValue(Persistent persistent);

}
