/*
 * Declares an interface that fixes both type arguments of Converter3 to Object.
 */
package unnamed;

public interface ObjectTransform extends Converter3<Object, Object> {
}
