/*
 * Holds a name and a kind byte for a CallableCheck. Whatever the kind, getName returns the name
 * and describe passes this entry and the visitor to Bits.describe.
 */
package unnamed;

public abstract class NamedEntry implements CallableCheck {
    public final String name;
    public final byte kind;

    public NamedEntry(String name, byte kind) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public final String getName() {
        return this.kind != 0 ? this.name : this.name;
    }

    @Override
    public final String describe(FunctionInfo visitor) {
        return switch (this.kind) {
            case 0 -> Bits.describe(this, visitor);
            default -> Bits.describe(this, visitor);
        };
    }
}
