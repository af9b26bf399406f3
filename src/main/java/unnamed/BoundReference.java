/*
 * Reflective reference bound to a receiver object; passes every argument unchanged to
 * ReflectiveReference.
 */
package unnamed;

public final class BoundReference extends ReflectiveReference {
    public BoundReference(Object receiver, Class clazz, String name, String sig, int flags) {
        super(receiver, clazz, name, sig, flags);
    }
}
