/*
 * Declares an empty generic interface with type parameter T and no members.
 */
package unnamed;

public interface HolderInterface<T> {}
