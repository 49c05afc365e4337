package oracle.communications.platform.persistence;

import java.util.Set;

/**
 * The EntityMetadata interface describes the metadata of an entity composed of primitive attributes and dependent attributes that
 *    arise from collection types or self referencing entity classes.  The Metadata can be used for operations such as
 *    deep cloning an entity.
 */
public interface EntityMetadata {

    /**
     * The database table for the entity metadata.
     * @return the table name of the entity
     */
    String getTableName();

    /**
     * Return a array of the attributes of the entity.
     * @return the attributes
     */
    AttributeMetadata[] getAttributes();

    /**
     * Return the particular attribute value on the entity given the attribute meta data.
     * @param entity the entity object
     * @param attribute the attribute meta data
     * @return the attribute value from the entity
     */
    Object getAttribute(Persistent entity, AttributeMetadata attribute);

    /**
     * Return the particular attribute value on the entity given the attribute meta data.
     * @param entity the entity object
     * @param attributeName the name of the attribute
     * @return the attribute value from the entity
     */
    Object getAttribute(Persistent entity, String attributeName);

    /**
     * Return the entity class of the entity.
     * @return the entity class
     */
    Class getEntityInterface();

    /**
     * Return all the attributes of the entity that are of dependent type (collections and self references.
     * @return the attributes
     */
    Set<AttributeMetadata> getDependentTypes();

    /**
     * Return the non-dependent attributes of the entity.
     * @return the attributes
     */
    Set<AttributeMetadata> getNonDependentTypes();

    /**
     * Return all the EntityMetadata of the entity that are dependencies that arise from dependent type attributes, such
     *    as collections or self references..
     * @return the collection of EntityMetaData
     */
    Set<EntityMetadata> getEntityMetadataForDependents();

    /**
     * Return all the EntityMetadata of the entity that are dependencies that arise from non-dependent type attributes, such
     *    as normal foreign key relationships.
     * @return the collection of EntityMetaData
     */
    Set<EntityMetadata> getEntityMetadataForNonDependents();

}
