package oracle.communications.platform.persistence;

import java.util.StringTokenizer;

/**
 * The ObjectId class is an object identifier used to uniquely identify the persistent object.
 */
public class ObjectId {

    /**
     * Both fields stay null when the constructors cannot determine them.
     */
    private Class objectClass;
    private Object primaryKey;

    /**
     * Construct an ObjectId given a type and an id of the form "className-key" or "key". Supply a null type to take the class from the id.
     * @param objectClass type of the object
     * @param id identifies of the object
     */
    public ObjectId(Class objectClass, String id) {
        // An id of the form "className-key" splits into a class name and a key. An id with no dash
        // is taken whole as the key.
        StringTokenizer st = new StringTokenizer(id, "-");
        String className = null;
        String idString = null;
        // Only the first two tokens are used. In "a-1-b", the part "b" is ignored.
        if (st.countTokens() == 1) {
            idString = id;
        } else {
            if (st.hasMoreTokens()) {
                className = st.nextToken();
                if (st.hasMoreTokens()) {
                    idString = st.nextToken();
                }
            }
        }
        try {
            // When no type is given, the class is loaded from the name in the id, so the name must
            // be fully qualified.
            if (objectClass == null) {

                objectClass = Class.forName(className);
            }
            setObjectClass(objectClass);
            // The key must parse as a long. For example, "com.x.Foo-42" gives class com.x.Foo and
            // key 42.
            setPrimaryKey(new Long(idString));
        } catch (Exception e) {
        }
    }

    /**
     * Construct a object id given an object
     * @param entity an entity whose class and oid will be used to construct the ObjectId
     */
    public ObjectId(Persistent entity) {
        // A null entity, or one without a primary key, leaves both fields null.
        if (entity != null && entity.getPrimaryKey() != null) {
            objectClass = entity.getClass();
            primaryKey = entity.getPrimaryKey();
        }
    }

    /**
     * Return the objectClass that this ObjectId will be used with.
     * @return objectClass used to represent the type of an Entity
     */
    public Class getObjectClass() {
        return objectClass;
    }

    /**
     * Set the objectClass that this ObjectId will be used with.
     * @param objectClass the objectClass to set
     */
    public void setObjectClass(Class objectClass) {
        this.objectClass = objectClass;
    }

    /**
     * Return the value of the identifier for the conditions.
     * @return the primary key of the object
     */
    public Object getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Set the value of the identifier for the conditions.
     * @param primaryKey the primary key of the object
     */
    public void setPrimaryKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Return a String representation of this primary key.
     * @return a String representation of this object
     */
    @Override
    public String toString() {
        // null is returned only when both parts are unset. Otherwise the result has the form
        // "className-key", or "key" without a class, that the String constructor parses.
        if (objectClass == null && primaryKey == null) {
            return null;
        } else if (objectClass == null) {
            return primaryKey.toString();
        } else {
            return objectClass.getName() + "-" + primaryKey;
        }
    }

}
