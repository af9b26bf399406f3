/*
 * Declares a marker for fields and functions, kept in class files but invisible to reflection.
 */
package unnamed

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
@AnnotationMarker
@AnnotationTag
annotation class FieldMethodMarker {
}
