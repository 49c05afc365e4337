package oracle.communications.platform.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows objects to specify that the underlying database table should have one or more composite indexes.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CompositeIndexList {

    /**
     * Groups several composite indexes on one type; the empty default declares none.
     */
    CompositeIndex[] compositeIndex() default { } ;
}
