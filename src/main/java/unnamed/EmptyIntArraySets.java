/*
 * Static helper that returns whatever int-array set SetSupplier.intArraySet supplies.
 */
package unnamed;

import java.util.Set;

public abstract class EmptyIntArraySets {
    public static Set<int[]> emptyIntArraySet() {
        return SetSupplier.intArraySet();
    }
}
