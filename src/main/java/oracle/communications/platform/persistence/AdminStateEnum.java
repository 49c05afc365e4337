package oracle.communications.platform.persistence;

/**
 * Typesafe enum for BaseEntity administrative state where value must be String.
 * 
 */
public interface AdminStateEnum {
    /**
     * Get the value of this enum as a String; there can be no setter for this obviously.
     * @return String representation of this enum
     */
    public String getValueAsString();
}
