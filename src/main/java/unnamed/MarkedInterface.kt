/*
 * Declares an empty interface tagged with MarkerAnnotation, used only as a type label.
 */
package unnamed

@MarkerAnnotation
interface MarkedInterface
