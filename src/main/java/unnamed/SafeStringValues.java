/*
 * Runtime-visible method annotation listing string values, with a flag that defaults to false for
 * allowing non-ASCII values.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SafeStringValues {
    boolean allowUnsafeNonAsciiValues() default false;

    String[] value();
}
