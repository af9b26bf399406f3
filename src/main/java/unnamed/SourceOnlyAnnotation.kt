/*
 * Documented marker with source retention and an empty target list, so no declaration accepts it.
 */
package unnamed

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.annotation.Target

@TypeAnnotation
@Target()
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class SourceOnlyAnnotation
