package oracle.communications.platform.persistence;

/**
 * Defines mappings for object types used in an application
 */
public interface TypeRegistryBase {

	/**
	 * Context parameter containing the type registry class name.
	 */
	public static final String TYPE_REGISTRY_CLASS = "oracle.communications.platform.persistence.impl.TypeRegistryBean";

	/**
	 * Gets the implementation type corresponding to the specified public
	 * interface.
	 * @param klass the public interface type.
	 * @return the implementation class.
	 */
	public Class classFor(Class klass);
	
	/**
	 * Gets the public interface type corresponding to the specified implementation
	 * class.
	 * @param klass the implementation class.  In order for the look up to succeed,
	 * <i>klass</i> must match exactly the registered implementation class; in
	 * particular, a subtype of the registered implementation class will not match.
	 * @return the public interface. If a corresponding type cannot be found, then
	 * then method returns <code>null</code>.
	 */
	public Class interfaceFor(Class klass);

	/**
	 * Gives the concrete class corresponding to the specified discriminator value.
	 * @param discrim the discriminator value.
	 * @return the class.  This method returns <code>null</code> if a concrete class
	 * cannot be found for the specified discriminator.
	 */
	public Class classForDiscriminator(String discrim);

	/**
	 * Gives the discriminator value corresponding to the specified implementation
	 * class.  A discriminator is used to distinguish subtypes from their base
	 * type.
	 * @param klass the implementation class.  In order for the look up to succeed,
	 * <i>klass</i> must match exactly the desired class for which the
	 * discriminator applies; in particular, a subtype will not match.
	 * @return the discriminator.  If a corresponding discriminator cannot be
	 * found for the specified class, then this method returns <code>null</code>.
	 */
	public String discriminatorForClass(Class klass);

}
