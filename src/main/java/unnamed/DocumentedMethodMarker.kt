/*
 * Declares a documented function marker; the bare @Retention defaults to runtime, so reflection
 * sees it.
 */
package unnamed

@TypeAnnotation
@MustBeDocumented
@Target(AnnotationTarget.FUNCTION)
@Retention
@AnnotationMarker
@AnnotationTag
annotation class DocumentedMethodMarker {
}
