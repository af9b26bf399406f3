/*
 * Declares an interface that fixes both type arguments of BinaryFunction to Object.
 */
package unnamed;

public interface ObjectFunction3 extends BinaryFunction<Object, Object> {
}
