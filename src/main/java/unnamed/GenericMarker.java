/*
 * Package-private generic marker interface with no members.
 */
package unnamed;

interface GenericMarker<T> {
}
