package oracle.communications.platform.persistence;

/**
 * A NameValuePair handles a name and a value.
 */
public interface NameValuePair {

    /**
     * Return the name of the name value pair.
     * @return the name of the node
     */
    String getName();

    /**
     * Set the name of this name value pair.
     * @param name the node name
     */
    void setName(String name);

    /**
     * Return the value of this name value pair.
     * @return the value of the node
     */
    String getValue();

    /**
     * Set the value of this name value pair.
     * @param value the node value
     */
    void setValue(String value);

}
