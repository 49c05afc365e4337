package oracle.communications.platform.persistence;

/**
 * Container class for relationships specified for each entity.
 */
public class RelationshipData {

    /**
     * attributeName and the other fields are mutable through setters. No field is checked for
     * null.
     */
    private String attributeName;
    private Class attributeType;
    /**
     * collectionType is non-null only when the relationship holds a collection of attributes. A
     * single-valued relationship passes null here.
     */
    private Class collectionType;
    private boolean dependent;
    /**
     * parent marks the link to a parent, either an EmbeddedId or a discriminator. It is stored
     * separately from dependent, and the constructor accepts both set together.
     */
    private boolean parent;

    /**
     * Constructor.
     * @param attributeName Name of the attribute which defines the relationship.
     * @param attributeType Type of the parameter which defines the relationship.
     * @param collectionType Type of the collection relationshipType not null if there is a collection of relationship attributes.
     * @param dependent true or false denotes the relationship is a dependent type or not.
     * @param parent true or false denotes the relationship is a parent type or not.
     */
    public RelationshipData(String attributeName, Class attributeType, Class collectionType, boolean dependent, boolean parent)
    {
        this.attributeName = attributeName;
        this.attributeType = attributeType;
        this.collectionType = collectionType;
        this.dependent = dependent;
        this.parent = parent;
    }

    /**
     * Get the attribute name identifying the relationship.
     * @return The name of the field/property defining the relationship for an entity.
     */
    public String getAttributeName()
    {
        return attributeName;
    }

    /**
     * Set the attribute name identifying the relationship.
     * @param attributeName Name of the attribute which defines the relationship.
     */
    public void setAttributeName(String attributeName)
    {
        this.attributeName = attributeName;
    }

    /**
     * Get the attribute type identifying the relationship.
     * @return The type of the field/property defining the relationship for an entity.
     */
    public Class getAttributeType()
    {
        return attributeType;
    }

    /**
     * Set the attribute type identifying the relationship.
     * @param attributeType Type of the property defining the relationship for an entity.
     */
    public void setAttributeType(Class attributeType)
    {
        this.attributeType = attributeType;
    }

    /**
     * Get the dependent flag identifying the relationship.
     * @return Boolean value identifying if the relationship id for a dependent relationship.
     */
    public boolean isDependent()
    {
        return dependent;
    }

    /**
     * Set the dependent flag identifying the relationship.
     * @param dependent Boolean value identifying it is a dependent relationship.
     */
    public void setDependent(boolean dependent)
    {
        this.dependent = dependent;
    }

    /**
     * Get the collection type identifying the relationship.
     * @return The collection type of the relationship property identified for an entity.
     */
    public Class getCollectionType() {
        // This returns null for a single-valued relationship. Callers have to test for null before
        // treating the attribute as a collection.
        return collectionType;
    }

    /**
     * Set the collection type identifying the relationship.
     * @param collectionType The type of the collection relationship.
     */
    public void setCollectionType(Class collectionType) {
        this.collectionType = collectionType;
    }

    /**
     * Get the parent flag identifying the relationship.
     * @return Boolean value identifying if the relationship id for a parent relationship - either an EmbeddedId or a descriminator.
     */
    public boolean isParent() {
        return parent;
    }

    /**
     * Set the parent flag identifying the relationship.
     * @param parent Boolean value identifying if the relationship id for a parent relationship - either an EmbeddedId or a descriminator.
     */
    public void setParent(boolean parent) {
        this.parent = parent;
    }
}
