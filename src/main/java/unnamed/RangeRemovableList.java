/*
 * ArrayList that widens the protected removeRange to public, so any caller can drop a span of
 * elements.
 */
package unnamed;

import java.util.ArrayList;

public final class RangeRemovableList extends ArrayList {
    @Override // java.util.ArrayList, java.util.AbstractList
    public final void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
    }
}
