package oracle.communications.platform.persistence;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines mappings for object types used in an application.
 */
public interface PomsTypeRegistry
	extends
		TypeRegistryBase
{
	/**
	 * Gets the list of subtypes for this type.
	 * @param klass is the type to get the subtypes of.
	 * @return is the list of subtypes or <code>null</code> if none.
	 */
	public Collection<Class> subtypesOf(Class klass);

	/**
	 * Gets the super class of a class.
	 *
	 * @param klass is the type to get the base class for.
	 * @return is the base class.  If <i>klass</i> is not a subtype of another class,
	 * and thus has no base class, then this method returns <i>klass</i>.
	 */
	public Class baseClassFor(Class klass);

	/**
	 * Gets the list of reference types for this base type.
	 *
	 * @param klass is the type to get the base class for.
	 * @return is the list of reference types, or <code>null</code> if this type does not have reference types.
	 */
	public Collection<Class> concreteTypesOf(Class klass);

	/**
	 * Gets the searchable Class list.
	 * @return A List of all searchable Classes in a module.
	 */
	public List<Class> getSearchableClasses();

	/**
	 * Gets the relationship map for all classes.
	 * @return The map (keyed by Class) of relationship data.
	 */
	public Map<Class,HashMap<String, RelationshipData>> getRelationshipMap();

	/**
	 * Gets the relationship map for a given Class.
	 * @param klass The class to get the relationships for.
	 * @return the relationship mapping for the klass input.
	 */
	public HashMap<String, RelationshipData> getRelationshipData(Class klass);

	/**
	 * Gets the weak references map for all classes.
	 * @return The map (keyed by Class) of weakReferences data.
	 */
	public Map<Class,HashMap<String, RelationshipData>> getWeakReferenceMap();

	/**
	 * Gets the weakReference map for a given Class.
	 * @param klass The class to get the references for.
	 * @return the reference mapping for the klass input.
	 */
	public HashMap<String, RelationshipData> getWeakReferenceData(Class klass);

    /**
    * Gets the entity specification relationship map for all classes.
    * @return The map (key = implClass, value = entitySpec class) of entity specification relationship data.
    */
   public Map<Class,Class> getEntitySpecRelationshipMap();
}
