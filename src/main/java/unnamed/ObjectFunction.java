/*
 * BinaryFunction with both type arguments fixed to Object.
 */
package unnamed;

public interface ObjectFunction extends BinaryFunction<Object, Object> {
}
