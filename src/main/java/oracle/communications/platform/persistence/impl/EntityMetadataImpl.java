/*
 * Base for entity metadata that reads attribute values by handing them to the attribute
 * descriptions a subclass supplies through getAttributes. The type registry is fetched once at
 * construction and kept for subclasses.
 */
package oracle.communications.platform.persistence.impl;

import oracle.communications.platform.persistence.AttributeMetadata;
import oracle.communications.platform.persistence.EntityMetadata;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistryBase;

/**
 * Base of the entity metadata classes: holds the type registry and reads attribute values through
 * the attributes the subclass describes.
 */
public abstract class EntityMetadataImpl implements EntityMetadata {

	protected TypeRegistryBase typeRegistry;

	protected EntityMetadataImpl() {
		try {
			// Any failure to get the registry is swallowed, leaving typeRegistry null for
			// subclasses.
			typeRegistry = PomsTypeRegistryBean.getTypeRegistry();
		}
		catch (Exception ignore) {
		}
	}

	public Object getAttribute(Persistent entity, AttributeMetadata attribute) {
		return attribute.getValue(entity);
	}

	public Object getAttribute(Persistent entity, String attributeName) {
		AttributeMetadata[] attributes = getAttributes();
		// A subclass that reports no attributes makes every lookup by name return null.
		if (attributes == null) {
			return null;
		}
		// Linear scan by name; the first match wins, and an unknown name returns null, the same as
		// a null value.
		for (AttributeMetadata attribute : attributes) {
			if (attribute.getName().equals(attributeName)) {
				return attribute.getValue(entity);
			}
		}
		return null;
	}

}
