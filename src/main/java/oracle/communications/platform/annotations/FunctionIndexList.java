package oracle.communications.platform.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows objects to specify that the underlying database table should have one or more function based indexes.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FunctionIndexList {

    /**
     * Groups several function based indexes on one type; the empty default declares none.
     */
    FunctionIndex[] functionIndex() default { } ;
}
