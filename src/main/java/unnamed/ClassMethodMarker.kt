/*
 * Declares a documented marker for functions, kept in class files but invisible to reflection.
 */
package unnamed

@TypeAnnotation
@MustBeDocumented
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
@AnnotationMarker
@AnnotationTag
annotation class ClassMethodMarker {
}
