package oracle.communications.platform.persistence;

import java.util.Map;

/**
 * The FieldExtensible interface creates a separation point so that classes that extend entities can be plugged in with
 * new fields that are defined dynamically using name and values.
 */
public interface FieldExtensible {

    /**
     * Get the collection of name value pairs containing new fields.
     * @return map of fields added by implementing classes
     */
    public Map<String, String> getFields();

    /**
     * Set named fields.
     * @param fields - a collection of name value pairs to set as additional named fields
     */
    public void setFields(Map<String, String> fields);

    /**
     * Set field value.
     * @param fieldName - name of the field
     * @param value - field value
     */
    public void setField(String fieldName, String value);
}
