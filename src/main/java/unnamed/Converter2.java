/*
 * A single-method contract that turns a ConvertibleValue into an Object; neither type parameter
 * appears in the signature.
 */
package unnamed;

public interface Converter2<R extends ConvertibleValue, T> {
    Object convert(ConvertibleValue source);
}
