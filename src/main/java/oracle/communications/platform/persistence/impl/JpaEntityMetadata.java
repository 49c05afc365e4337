/*
 * Wraps an EclipseLink class descriptor and an entity interface, and answers metadata queries by
 * walking the descriptor's mappings. Every query except getEntityInterface returns null when the
 * descriptor is null. Otherwise each mapping is wrapped in a new JpaAttributeMetadata built with
 * the inherited typeRegistry, and the results are filtered or collected. The two entity-metadata
 * methods build a new JpaEntityMetadata for each matching relationship, from the mapping's
 * reference descriptor and the interface typeRegistry gives for the attribute's type. Nothing is
 * cached, so each call re-reads the mappings and builds fresh wrappers.
 */
package oracle.communications.platform.persistence.impl;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import oracle.communications.platform.persistence.AttributeMetadata;
import oracle.communications.platform.persistence.EntityMetadata;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;

/**
 * The JpaEntityMetadata class implements the EntityMetadata interface
 * to retrieve information from the JPA descriptors for an object.
 * This includes information on Attributes and related objects.
 */
public class JpaEntityMetadata extends EntityMetadataImpl {

    /**
     * The descriptor every query reads; when it is null, the query methods return null rather than
     * an empty result.
     */
    private ClassDescriptor metadata = null;
    private Class entityInterface = null;

    /**
     * Also called by the two entity-metadata methods below, with a related mapping's reference
     * descriptor and the interface that typeRegistry resolves for it.
     */
    protected JpaEntityMetadata(ClassDescriptor metadata, Class entityInterface) {
        this.metadata = metadata;
        this.entityInterface = entityInterface;
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.communications.platform.persistence.EntityMetadata#getTableName()
     */
    public String getTableName() {

        if (metadata == null) {
            return null;
        }

        return metadata.getTableName();
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.communications.platform.persistence.EntityMetadata#getAttributes()
     */
    public AttributeMetadata[] getAttributes() {

        if (metadata == null) {
            return null;
        }
        Vector<DatabaseMapping> mappings = metadata.getMappings();
        // One entry per mapping, in the descriptor's order and including direct mappings, so a
        // descriptor with 3 mappings gives an array of length 3.
        AttributeMetadata[] attributes = new AttributeMetadata[mappings.size()];
        int count = mappings.size();
        for (int i = 0; i < count; i++) {
            attributes[i] = new JpaAttributeMetadata(mappings.get(i), typeRegistry);

        }
        return attributes;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * oracle.communications.platform.persistence.EntityMetadata#getDependentTypes
     * ()
     */
    public Set<AttributeMetadata> getDependentTypes() {

        if (metadata == null) {
            return null;
        }
        Vector<DatabaseMapping> mappings = metadata.getMappings();
        Set<AttributeMetadata> dependent = new HashSet<AttributeMetadata>();
        AttributeMetadata attributeMetadata = null;
        int count = mappings.size();
        for (int i = 0; i < count; i++) {
            attributeMetadata = new JpaAttributeMetadata(mappings.get(i), typeRegistry);
            // Filters on the wrapper's isDependent rather than on the raw mapping, so the
            // wrapper's rule decides which attributes count as dependent.
            if (attributeMetadata.isDependent()) {
                dependent.add(attributeMetadata);
            }
        }
        return dependent;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * oracle.communications.platform.persistence.EntityMetadata#getNonDependentTypes
     * ()
     */
    public Set<AttributeMetadata> getNonDependentTypes() {

        if (metadata == null) {
            return null;
        }
        Vector<DatabaseMapping> mappings = metadata.getMappings();
        Set<AttributeMetadata> dependent = new HashSet<AttributeMetadata>();
        AttributeMetadata attributeMetadata = null;
        int count = mappings.size();
        for (int i = 0; i < count; i++) {
            attributeMetadata = new JpaAttributeMetadata(mappings.get(i), typeRegistry);
            // Keeps relationship attributes only. For example, with mappings for a plain column, a
            // dependent relationship and a non-dependent relationship, only the last one is kept.
            if (attributeMetadata.isRelationship() && !attributeMetadata.isDependent()) {
                dependent.add(attributeMetadata);
            }
        }
        return dependent;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * oracle.communications.platform.persistence.EntityMetadata#getEntityMetadataForDependents
     * ()
     */
    @SuppressWarnings("unchecked")
    public Set<EntityMetadata> getEntityMetadataForDependents() {

        if (metadata == null) {
            return null;
        }

        Set<EntityMetadata> entityMetadataforDependents = new HashSet<EntityMetadata>();
        EntityMetadata entityMetadata = null;
        Vector<DatabaseMapping> mappings = metadata.getMappings();
        DatabaseMapping databaseMapping = null;
        AttributeMetadata attributeMetadata = null;
        int count = mappings.size();
        for (int i = 0; i < count; i++) {
            databaseMapping = mappings.get(i);
            // Selects on the raw mapping's private-owned flag, so every private-owned mapping is
            // taken here, whatever its kind.
            if (databaseMapping.isPrivateOwned()) {
                attributeMetadata = new JpaAttributeMetadata(databaseMapping, typeRegistry);

                // A one-to-one mapping resolves its interface from the attribute type; every other
                // mapping uses the element type instead.
                if (databaseMapping.isOneToOneMapping()) {
                    // The child metadata reads the related entity's descriptor, so its own queries
                    // walk that entity's mappings.
                    entityMetadata = new JpaEntityMetadata(databaseMapping.getReferenceDescriptor(),
                            typeRegistry.interfaceFor(attributeMetadata.getAttributeType()));
                } else {
                    entityMetadata = new JpaEntityMetadata(databaseMapping.getReferenceDescriptor(),
                    		typeRegistry.interfaceFor(attributeMetadata.getElementType()));
                }
                entityMetadataforDependents.add(entityMetadata);
            }
        }
        return entityMetadataforDependents;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * oracle.communications.platform.persistence.EntityMetadata#getEntityMetadataForNonDependents
     * ()
     */
    @SuppressWarnings("unchecked")
    public Set<EntityMetadata> getEntityMetadataForNonDependents() {

        // Null descriptor gives null; only relationship mappings that are not private-owned
        // are collected.
        if (metadata == null) {
            return null;
        }

        Set<EntityMetadata> entityMetadataforDependents = new HashSet<EntityMetadata>();
        EntityMetadata entityMetadata = null;
        Vector<DatabaseMapping> mappings = metadata.getMappings();
        DatabaseMapping databaseMapping = null;
        AttributeMetadata attributeMetadata = null;
        int count = mappings.size();
        for (int i = 0; i < count; i++) {
            databaseMapping = mappings.get(i);
            // Single and collection relationships are taken and direct mappings dropped, unlike the
            // dependent variant which accepts any private-owned mapping.
            if ((databaseMapping.isObjectReferenceMapping() || databaseMapping.isOneToManyMapping()
                    || databaseMapping.isManyToManyMapping()) && !databaseMapping.isPrivateOwned()) {
                attributeMetadata = new JpaAttributeMetadata(databaseMapping, typeRegistry);

                if (databaseMapping.isOneToOneMapping()) {
                    entityMetadata = new JpaEntityMetadata(databaseMapping.getReferenceDescriptor(),
                            typeRegistry.interfaceFor(attributeMetadata.getAttributeType()));
                } else {
                    entityMetadata = new JpaEntityMetadata(databaseMapping.getReferenceDescriptor(),
                    		typeRegistry.interfaceFor(attributeMetadata.getElementType()));
                }
                entityMetadataforDependents.add(entityMetadata);
            }
        }
        return entityMetadataforDependents;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * oracle.communications.platform.persistence.EntityMetadata#getEntityInterface
     * ()
     */
    public Class getEntityInterface() {
        // Returned even when the descriptor is null, because it is set separately at construction.
        return entityInterface;
    }

}
