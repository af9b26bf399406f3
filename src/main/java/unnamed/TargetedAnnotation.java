/*
 * Marker annotation visible at run time and allowed on fields, methods and parameters; it is
 * itself annotated with RetainedMarkerAnnotation.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@RetainedMarkerAnnotation
@interface TargetedAnnotation {
}
