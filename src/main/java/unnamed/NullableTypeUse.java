/*
 * Annotation for type uses and type parameters. It is kept at runtime so reflection can read it,
 * and carries two nullness meta-annotations.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@NullabilityMarker
@NullnessQualifier
public @interface NullableTypeUse {
}
