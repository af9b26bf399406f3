/*
 * Pairs two MemberInfo values, and its name is read from the first of them.
 */
package unnamed;

public final class NamedFieldWrapper {
    public final MemberInfo owner;
    public final MemberInfo inlineClass;

    public NamedFieldWrapper(MemberInfo owner, MemberInfo inlineClass) {
        this.owner = owner;
        this.inlineClass = inlineClass;
    }

    public final String getName() {
        // Reads only the owner's name, never inlineClass.
        return this.owner.name;
    }
}
