/*
 * Empty generic marker with three type parameters and no methods.
 */
package unnamed;

public interface TriParamMarker<V1, V2, U> {}
