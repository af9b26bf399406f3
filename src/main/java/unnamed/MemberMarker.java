/*
 * Annotation without members, kept at runtime, for fields, methods and parameters; documented and
 * itself marked RetainedMarkerAnnotation.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@RetainedMarkerAnnotation
public @interface MemberMarker {}
