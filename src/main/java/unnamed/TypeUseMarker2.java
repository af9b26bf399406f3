/*
 * Documented runtime annotation for type uses and type parameters; it also carries four
 * meta-annotations declared in this code base and has no attributes.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@QualifierAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@QualifierMeta
@KeepAnnotation
@ElementAnnotation
public @interface TypeUseMarker2 {}
