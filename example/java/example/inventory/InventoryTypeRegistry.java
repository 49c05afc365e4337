/*
 * Answers the platform's type lookups for the three example entities from one fixed list, each
 * class standing for itself as both class and interface. Any class outside the list maps to null
 * or an empty collection. The discriminator round-trips through the simple name, so Device maps to
 * "Device" and back. No relationship or weak-reference data is kept: the map getters return new
 * empty maps and the per-class getters return null.
 */
package example.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.platform.persistence.PomsTypeRegistry;
import oracle.communications.platform.persistence.RelationshipData;

/**
 * Example module: its type registry. The entity classes are their own public types; the
 * discriminator of a class is its simple name.
 */
public class InventoryTypeRegistry implements PomsTypeRegistry {

	private static final InventoryTypeRegistry INSTANCE = new InventoryTypeRegistry();

	/**
	 * The order here decides classForDiscriminator; two classes with one simple name would make
	 * the later one unreachable.
	 */
	private static final List<Class> TYPES = Arrays.<Class>asList(Site.class, Device.class, SiteCharacteristic.class);

	public static InventoryTypeRegistry getInstance() {
		return INSTANCE;
	}

	public Class classFor(Class klass) {
		return TYPES.contains(klass) ? klass : null;
	}

	public Class interfaceFor(Class klass) {
		return TYPES.contains(klass) ? klass : null;
	}

	public Class classForDiscriminator(String discrim) {
		for (Class type : TYPES) {
			if (type.getSimpleName().equals(discrim)) {
				return type;
			}
		}
		return null;
	}

	public String discriminatorForClass(Class klass) {
		return TYPES.contains(klass) ? klass.getSimpleName() : null;
	}

	public Collection<Class> subtypesOf(Class klass) {
		// None of the example entities extends another, so no subtypes are reported.
		return Collections.emptyList();
	}

	public Class baseClassFor(Class klass) {
		return classFor(klass);
	}

	public Collection<Class> concreteTypesOf(Class klass) {
		return TYPES.contains(klass) ? Collections.singletonList(klass) : Collections.<Class>emptyList();
	}

	public List<Class> getSearchableClasses() {
		// A new mutable list on each call, holding Site alone.
		return new ArrayList<Class>(Collections.singletonList(Site.class));
	}

	public Map<Class, HashMap<String, RelationshipData>> getRelationshipMap() {
		return new HashMap<Class, HashMap<String, RelationshipData>>();
	}

	public HashMap<String, RelationshipData> getRelationshipData(Class klass) {
		return null;
	}

	public Map<Class, HashMap<String, RelationshipData>> getWeakReferenceMap() {
		return new HashMap<Class, HashMap<String, RelationshipData>>();
	}

	public HashMap<String, RelationshipData> getWeakReferenceData(Class klass) {
		return null;
	}

	public Map<Class, Class> getEntitySpecRelationshipMap() {
		return new HashMap<Class, Class>();
	}

}
