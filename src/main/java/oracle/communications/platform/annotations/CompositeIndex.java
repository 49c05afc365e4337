package oracle.communications.platform.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows objects to specify that the underlying database table should have a composite index.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CompositeIndex {

    /**
     * Names the index; unique is a string here, not a boolean like ColumnIndex.unique.
     */
    String name();
    String unique();
    String[] columnNames();
}
