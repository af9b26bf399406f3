/*
 * A package-private interface with no members, usable only within this package.
 */
package unnamed;

interface PrivateMarker {
}
