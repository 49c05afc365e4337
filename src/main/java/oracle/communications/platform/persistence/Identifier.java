package oracle.communications.platform.persistence;

/**
 * The Identifier interface identifies a persistent object by its key fields.
 */
public interface Identifier {

    /**
     * Get the key field names of the Persistent.
     * @return the field names
     */
    public String[] getKeyFieldNames();

    /**
     * Get the value of the given key field of the object.
     * @param columnName name of one of the columns in the keyFieldNames property
     * @return the key field value corresponding to the column name
     */
    public Object getKeyFieldValue(String columnName);

    /**
     * Check the two objects identify the same object.
     * @param aThat reference to an object
     * @return whether the two objects are "equal"
     */
    @Override
    public boolean equals(Object aThat);

    /**
     * Get a hash code value for this Identifier.
     * @return an int as the hash code based on the values assigned to the attributes
     */
    @Override
    public int hashCode();

    /**
     * Get a String value representing this Identifier.
     * @return a String containing the KeyField names and Values
     */
    @Override
    public String toString();
}
