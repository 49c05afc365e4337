package oracle.communications.platform.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows objects to specify that the underlying database table should have a function based index.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FunctionIndex {

    /**
     * Names the function based index; unique is a string, and functions lists the indexed
     * expressions.
     */
    String name();
    String unique();
    String[] functions();
}
