/*
 * Declares a package-private marker interface carrying the ApiMarker and InternalMarker
 * annotations.
 */
package unnamed;

@ApiMarker
@InternalMarker
interface AnnotatedMarker {}
