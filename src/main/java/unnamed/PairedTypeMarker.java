/*
 * Declares no members; it exists only as a type carrying parameters T and V.
 */
package unnamed;

public interface PairedTypeMarker<T, V> {

}
