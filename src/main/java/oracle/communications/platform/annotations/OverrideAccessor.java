/*
 * Marks a field, readable at runtime, with the names of a getter and a setter; neither has a
 * default, so both must be given.
 */
package oracle.communications.platform.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OverrideAccessor {
	String getter();

	String setter();
}
