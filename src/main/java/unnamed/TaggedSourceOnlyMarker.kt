/*
 * Declares a source-only marker carrying AnnotationMarker and AnnotationTag; it is absent from
 * class files.
 */
package unnamed

@Target
@Retention(AnnotationRetention.SOURCE)
@AnnotationMarker
@AnnotationTag
annotation class TaggedSourceOnlyMarker {
}
