/*
 * Generic interface with type parameter V and no members.
 */
package unnamed;

public interface ValueHolder4<V> {
}
