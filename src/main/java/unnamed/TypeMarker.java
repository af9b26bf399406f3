/*
 * Runtime-retained annotation for type declarations, with no elements and two further marker
 * annotations on it.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@MetaAnnotation
@RetainedMarkerAnnotation
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@interface TypeMarker {
}
