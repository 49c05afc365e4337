/*
 * Pairs each eager fetch kind with a query hint name string, returns that string through several
 * accessors and toString, and resolves a constant back from its string.
 */
package oracle.communications.platform.persistence;

public enum EagerFetch {
	
	BATCH("eclipselink.batch"),
	FETCH("eclipselink.join-fetch"),
	LEFT_FETCH("eclipselink.left-join-fetch");
	
    // field
    private final String value;

    // constructor 
    private EagerFetch(String value) {
        this.value = value;
    }
    
    public String getLocalizedValue() {
        return value;
    }

    @Override
    public String toString() {
        return getLocalizedValue();
   }

    public String getValueAsString() {
        return String.valueOf(value);
    }

    /**
     * For BATCH this gives the enum's class name followed by ".eclipselink.batch".
     */
    public String getValueKey() {
        return this.getClass().getName() + "." + getValueAsString();
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }
    
    /**
     * Exact, case-sensitive match against each constant's string; an unknown or null value returns
     * null.
     */
    public static EagerFetch getEnum(String value) {
        for (EagerFetch e : EagerFetch.values()) {
            if (String.valueOf(e.getValue()).equals(value)) {
                return e;
            }
        }
        return null;
    }

}
