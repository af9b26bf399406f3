/*
 * Package-private interface that adds nothing to MarkerRoot beyond its type.
 */
package unnamed;

interface ExtensionMarker extends MarkerRoot {
}
