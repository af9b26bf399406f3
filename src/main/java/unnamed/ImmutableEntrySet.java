/*
 * Presents the entries of a CompactImmutableMap as a read-only, index-addressed list, without
 * holding any state of its own. Each get reads a key and the value after it from the map's flat
 * array and wraps the pair in a new immutable entry. The size is always the map's entry count.
 */
package unnamed;

import j$.util.Objects;

import java.util.AbstractMap;

public final class ImmutableEntrySet extends IndexedReadOnlyList {
    public final CompactImmutableMap source;

    public ImmutableEntrySet(CompactImmutableMap map) {
        this.source = map;
    }

    // Keys and values are stored alternately in one array.
    @Override
    public final Object get(int i) {
        CompactImmutableMap map = this.source;
        // Checks the index against the number of entries, not the array length, so for 3 entries
        // index 3 is rejected even though the array has 6 slots.
        Preconditions3.checkIndex(i, map.entryCount);
        Object[] entries = map.keysAndValues;
        // Entry i starts at slot 2i: for i = 2, the key is read from slot 4 and the value from
        // slot 5.
        int i2 = i + i;
        Object key = entries[i2];
        Objects.requireNonNull(key);
        Object value = entries[i2 + 1];
        Objects.requireNonNull(value);
        // A new entry object is built on every call, so two calls for the same index return equal
        // but distinct objects.
        return new AbstractMap.SimpleImmutableEntry(key, value);
    }

    @Override
    public final boolean isPartialView() {
        // Always reports true, because the list is a view over the map's storage rather than a
        // standalone collection.
        return true;
    }

    @Override
    public final int size() {
        return this.source.entryCount;
    }
}
