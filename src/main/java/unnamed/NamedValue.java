/*
 * Immutable pairing of a name string with a ValueTarget.
 */
package unnamed;

public final class NamedValue {
    public final String name;
    public final ValueTarget target;

    public NamedValue(String str, ValueTarget valueTarget) {
        this.name = str;
        this.target = valueTarget;
    }
}
