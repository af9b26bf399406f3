/*
 * Empty package-private interface that carries two marker annotations and declares no members.
 */
package unnamed;

@InterfaceMarker
@TypeMarker
interface AnnotatedMarkerInterface {
}
