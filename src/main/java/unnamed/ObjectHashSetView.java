/*
 * Exposes a ComposeCallback hash set as a mutable Java set. Single-element operations delegate
 * straight to the backing set. The bulk operations work element by element and report a change by
 * comparing the backing set's size before and after. retainAll walks the set's metadata array
 * directly, in groups of eight one-byte slots, and removes by slot index.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class ObjectHashSetView extends AbstractMutableSet implements MutableSetMarker {
    public final ComposeCallback backingSet;

    @Override
    public final boolean add(Object object) {
        return this.backingSet.add(object);
    }

    @Override
    public final boolean addAll(Collection collection) {
        Iterable iterable = (Iterable)collection;
        ComposeCallback set = this.backingSet;
        int size = set.size;
        for (Object element : iterable) {
            set.plusAssign(element);
        }
        // Adding only elements that are already present leaves size unchanged, so the result is
        // false.
        return size != set.size;
    }

    @Override
    public final void clear() {
        this.backingSet.clear();
    }

    @Override
    public final Iterator iterator() {
        return new HashSetIterator(this);
    }

    @Override
    public final boolean remove(Object object) {
        return this.backingSet.remove(object);
    }

    @Override
    public final boolean removeAll(Collection collection) {
        Iterable iterable = (Iterable)collection;
        ComposeCallback set = this.backingSet;
        int size = set.size;
        for (Object element : iterable) {
            set.minusAssign(element);
        }
        return size != set.size;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        ComposeCallback set = this.backingSet;
        Object[] elements = set.elements;
        int size = set.size;
        long[] metadata = set.metadata;
        // With fewer than two metadata words lastGroup is negative, so nothing is scanned and
        // false is returned.
        int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            int group = 0;
            // Walk the metadata in groups of 8 slots and drop full slots whose element is not retained.
            while (true) {
                long slots = metadata[group];
                // Groups for which this test equals the constant are skipped without visiting
                // their slots.
                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                    // Every group before the last scans eight slots and the last scans seven,
                    // since ~(group - lastGroup) >>> 31 is 0 while group < lastGroup and 1 when
                    // they are equal. For example, with metadata length 3, lastGroup is 1: group 0
                    // checks 8 slots and group 1 checks 7.
                    int slotCount = 8 - (~(group - lastGroup) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        // A slot byte below 128 counts as holding an element; other slots are
                        // passed over.
                        if ((0xffL & slots) < 128L) {
                            // Slot number inside the group plus eight per earlier group; for
                            // example, group 2, slot 3 gives index 19.
                            int index = (group << 3) + slot;
                            if (!CollectionUtils.contains((Iterable)collection, elements[index])) {
                                set.removeElementAt(index);
                            }
                        }
                        // Shifts the next slot's byte into the low eight bits.
                        slots >>= 8;
                    }
                    if (slotCount != 8) {
                        break;
                    }
                }
                if (group == lastGroup) {
                    break;
                }
                group++;
            }
        }
        return size != set.size;
    }

    public ObjectHashSetView(ComposeCallback objectHashSet) {
        super(objectHashSet);
        this.backingSet = objectHashSet;
    }
}
