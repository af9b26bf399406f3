package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented  // Makes it appear in Javadoc
@Retention(RetentionPolicy.RUNTIME) // Makes it available at runtime for reflection
@Target(ElementType.ANNOTATION_TYPE)// Specifies it can only be used on other annotations
public @interface RuntimeMarkerAnnotation {
}
