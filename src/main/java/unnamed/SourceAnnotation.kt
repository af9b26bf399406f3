/*
 * Marker annotation dropped by the compiler; it exists only in source.
 */
package unnamed

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class SourceAnnotation
