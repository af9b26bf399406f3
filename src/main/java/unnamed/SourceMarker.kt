/*
 * Declares a marker kept only in source and discarded before class files are written.
 */
package unnamed

@Target
@Retention(AnnotationRetention.SOURCE)
@AnnotationMarker
@AnnotationTag
annotation class SourceMarker
