/*
 * Marks a field, readable at runtime, with one required string, fieldName, that has no default.
 */
package oracle.communications.platform.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IESWeakRefIdentifier {

	String fieldName();
}
