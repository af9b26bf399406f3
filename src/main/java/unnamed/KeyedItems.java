/*
 * Pairs a Segment key with an ArrayList of entries and keeps the given list reference itself.
 */
package unnamed;

import java.util.ArrayList;

public final class KeyedItems {
    public final Segment key;
    public final ArrayList values;

    public KeyedItems(Segment key, ArrayList entries) {
        this.key = key;
        this.values = entries;
    }
}
