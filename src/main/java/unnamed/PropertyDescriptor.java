/*
 * Annotatable property contract that exposes a name identifier, a type descriptor and a
 * nullability flag.
 */
package unnamed;

public interface PropertyDescriptor extends Annotatable {
    Identifier getName();

    TypeDescriptor getType();

    boolean isNullable();
}
