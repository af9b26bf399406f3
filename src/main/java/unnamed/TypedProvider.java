/*
 * Joins javax.inject Provider and Provider2 for the same T, adding no methods.
 */
package unnamed;

import javax.inject.Provider;

public interface TypedProvider<T> extends Provider<T>, Provider2<T> {
}
