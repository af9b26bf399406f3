/*
 * Runtime-retained, documented marker annotation that is itself marked as a qualifier.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@QualifierAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface MetadataMarker {
}
