/*
 * Declares a documented marker for annotation classes, kept in class files but invisible to
 * reflection.
 */
package unnamed

@TypeAnnotation
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS)
@AnnotationMarker
@AnnotationTag
annotation class AnnotationTypeMarker {
}
