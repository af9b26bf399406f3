/*
 * Declares a documented runtime annotation with no members that is itself marked as an injection
 * qualifier.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@InjectionQualifier
public @interface RetainedMarkerAnnotation {
}
