package oracle.communications.platform.persistence.impl;

import oracle.communications.platform.persistence.AttributeMetadata;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistryBase;

import org.eclipse.persistence.mappings.CollectionMapping;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;

/**
 * The JpaAttributeMetadata class implements the AttributeMetadata interface over one mapping of
 * a JPA descriptor.
 */
public class JpaAttributeMetadata implements AttributeMetadata {

	private DatabaseMapping mapping;

	/**
	 * The mapping alone answers every query; the type registry is taken as the entity metadata
	 * hands it on.
	 */
	public JpaAttributeMetadata(DatabaseMapping mapping, TypeRegistryBase typeRegistry) {
		this.mapping = mapping;
	}

	/**
	 * The referenced class for a single valued relationship, else the class of the attribute.
	 */
	public Class getAttributeType() {
		// In EclipseLink a collection mapping is also a foreign reference mapping, so the second
		// test excludes collections.
		if (mapping.isForeignReferenceMapping() && !mapping.isCollectionMapping()) {
			return ((ForeignReferenceMapping) mapping).getReferenceClass();
		}
		// For a collection this is the container class, such as List, not the element class.
		return mapping.getAttributeAccessor().getAttributeClass();
	}

	public Class getElementType() {
		if (mapping.isCollectionMapping()) {
			// Null for every mapping that is not a collection.
			return ((CollectionMapping) mapping).getReferenceClass();
		}
		return null;
	}

	/**
	 * Private-owned mappings are the dependents.
	 */
	public boolean isDependent() {
		return mapping.isPrivateOwned();
	}

	public String getName() {
		return mapping.getAttributeName();
	}

	public boolean isRelationship() {
		return mapping.isForeignReferenceMapping();
	}

	public Object getValue(Persistent persistent) {
		// The real value, not an indirection holder.
		return mapping.getRealAttributeValueFromObject(persistent, null);
	}

}
