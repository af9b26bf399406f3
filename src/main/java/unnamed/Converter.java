/*
 * Generic interface over type parameters T and U that declares no methods.
 */
package unnamed;

public interface Converter<T, U> {

}
