/*
 * Member-less marker interfaces; the nested one is typed by an annotation.
 */
package unnamed;

import java.lang.annotation.Annotation;

public interface AnnotationMarker {

    interface TypedAnnotation<S extends Annotation> extends AnnotationMarker {
    }
}
