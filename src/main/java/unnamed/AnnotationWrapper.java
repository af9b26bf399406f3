/*
 * Holds one Annotation in a public final field, exposing it as a ValueSource2.
 */
package unnamed;

import java.lang.annotation.Annotation;

public final class AnnotationWrapper implements ValueSource2 {

    public final Annotation annotation;

    public AnnotationWrapper(Annotation annotation) {
        this.annotation = annotation;
    }
}
