package oracle.communications.platform.persistence;

/**
 * ObjectRef class to specify the ObjectRef Use Case.
 */


public interface ObjectRef {

    /**
     * @return type of object referenced
     */
    public Class getType();

    /**
     * This sets the class of the referenced persistent entity.
     */
    public void setType(Class classType);

    /**
     * @return oid of the referenced persistent
     */
    public String getOid();

    /**
     * This sets the oid, given as a string, that together with the type identifies the referenced
     * entity.
     */
    public void setOid(String theOid);

}
