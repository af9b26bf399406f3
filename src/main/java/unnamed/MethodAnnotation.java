/*
 * A documented method annotation kept at runtime. Its nested Marker has an empty target list, so
 * it can't be placed directly on any declaration.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodAnnotation {

    @Target({})
    @TargetMarker
    public @interface Marker {
    }
}
