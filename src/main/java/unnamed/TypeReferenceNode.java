/*
 * Type node that holds a name and a settable type element and always reports the tag "tref".
 */
package unnamed;

public final class TypeReferenceNode extends TypeNodeBase implements TypeReference {
    public String name;
    public TypeElement type;

    @Override
    public final TypeElement getType() {
        return this.type;
    }

    @Override
    public final String getTag() {
        return "tref";
    }
}
