/*
 * Declares a package-private marker interface with no members that carries two marker annotations.
 */
package unnamed;

@OptionalMarker
@ImplementationMarker
interface Marker4 {
}
