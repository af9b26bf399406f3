/*
 * Meta-annotation allowed only on annotation classes, as two markers here use it.
 */
package unnamed

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class TypeAnnotation
