/*
 * Base class whose two checks both report false unless a subclass overrides them.
 */
package unnamed;

public abstract class BooleanDefaults {
    public boolean supportsIndices(int[] indices) {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }
}
