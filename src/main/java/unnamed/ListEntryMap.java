/*
 * Keeps a list field's entries as value wrappers, so that a set slot can be told apart from an
 * empty one. setAt fills slots, snapshot unwraps them into a read-only list for the base class,
 * and release drops the state so that later calls do nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListEntryMap extends ListFieldBase {
    /**
     * Null after release or before setup; setAt and snapshot then do nothing.
     */
    public List entries;

    @Override
    public final void setAt(int index, Object value) {
        List list = entries;
        if (list != null) {
            // Wraps the value so that a null value still marks the slot as filled.
            list.set(index, new PresentValue(value));
        }
    }

    @Override
    public final void snapshot() {
        List list = entries;
        if (list != null) {
            int size = list.size();
            ExtractorSupport.checkNonNegative(size, "initialArraySize");
            ArrayList values = new ArrayList(size);

            for (Object element : list) {
                PresentValue value = (PresentValue) element;
                // Unfilled slots become null in the snapshot.
                values.add(value != null ? value.value : null);
            }

            set(Collections.unmodifiableList(values));
        }
    }

    @Override
    public final void release(int index) {
        if (index == 0) {
            throw null;
        }

        // Clears the base class's futures along with the entries.
        super.futures = null;
        this.entries = null;
    }

    public ListEntryMap(com.google.common.collect.h renderer, boolean cacheLastValue, boolean isEventField) {
        super(renderer, cacheLastValue, isEventField);
    }
}
