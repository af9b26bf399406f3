/*
 * Stores a map in two tiers: up to capacity entries kept sorted in an ArrayList of SortedEntry
 * objects, and any further entries in a TreeMap. Lookups, puts and removes first binary-search the
 * list through indexOfKey, then fall back to the overflow map. A put into a full list pushes the
 * list's largest entry into the overflow map, and removeAt pulls the overflow map's smallest entry
 * back. That keeps list keys below overflow keys. clear, put, remove and removeAt each call
 * checkMutable first.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SmallSortedMap extends AbstractMap {
    public static final int EMPTY_INDEX = 0;
    /**
     * Stored as a byte, so only 0 to 127 keep their value; 200, for example, becomes -56.
     */
    public final byte capacity;
    /**
     * Starts as the shared empty list and becomes an ArrayList sized to capacity on the first
     * insert into the list.
     */
    public List entries;
    /**
     * Starts as the shared empty map; getOverflowMap swaps in a TreeMap on first use, so overflow
     * keys iterate in natural order.
     */
    public Map overflow;
    public boolean immutable;
    public volatile EntrySetView entrySetCache;

    public SmallSortedMap(int i) {
        this.capacity = (byte) i;
        this.entries = Collections.EMPTY_LIST;
        this.overflow = Collections.EMPTY_MAP;
    }

    public final int indexOfKey(Comparable comparable) {
        // Checks the last key first, so a key above all present keys costs one comparison; with n
        // entries it returns -(n+1), meaning insertion point n.
        int size = this.entries.size() - 1;
        if (size >= 0) {
            int iCompareTo = comparable.compareTo(((SortedEntry) this.entries.get(size)).key);
            if (iCompareTo > 0) {
                return -(size + 2);
            }
            if (iCompareTo == 0) {
                return size;
            }
        }
        // Binary search over the list, where a miss returns -(insertion point + 1). With keys 10,
        // 20, 30, searching 15 narrows to index 0, sets i to 1 and returns -2. An empty list skips
        // both steps and returns -1.
        int i = 0;
        while (i <= size) {
            int i2 = (i + size) / 2;
            int iCompareTo2 = comparable.compareTo(((SortedEntry) this.entries.get(i2)).key);
            if (iCompareTo2 < 0) {
                size = i2 - 1;
            } else {
                if (iCompareTo2 <= 0) {
                    return i2;
                }
                i = i2 + 1;
            }
        }
        return -(i + 1);
    }

    /**
     * Calls UnknownIndexThrower.fail whenever the immutable flag is set.
     */
    public final void checkMutable() {
        if (this.immutable) {
            UnknownIndexThrower.fail();
        }
    }

    public final Iterable getOverflowEntries() {
        return this.overflow.isEmpty() ? Preconditions3.EMPTY : this.overflow.entrySet();
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final void clear() {
        checkMutable();
        if (!this.entries.isEmpty()) {
            this.entries.clear();
        }
        if (this.overflow.isEmpty()) {
            return;
        }
        this.overflow.clear();
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final boolean containsKey(Object obj) {
        // A key that is not Comparable throws ClassCastException here.
        Comparable comparable = (Comparable) obj;
        return indexOfKey(comparable) >= 0 || this.overflow.containsKey(comparable);
    }

    public final SortedMap getOverflowMap() {
        checkMutable();
        // Only an empty map that is not already a TreeMap is replaced, so existing overflow
        // entries are never lost.
        if (this.overflow.isEmpty() && !(this.overflow instanceof TreeMap)) {
            TreeMap treeMap = new TreeMap();
            this.overflow = treeMap;
        }
        return (SortedMap) this.overflow;
    }

    @Override
    public final Set entrySet() {
        // Built with kind 1 on the first call and cached in a volatile field; two threads racing
        // here may each build a view, and the last write is kept.
        if (this.entrySetCache == null) {
            this.entrySetCache = new EntrySetView((byte) 1, this);
        }
        return this.entrySetCache;
    }

    public final Object putInternal(Comparable comparable, Object obj) {
        checkMutable();
        int iIndexOfKey = indexOfKey(comparable);
        if (iIndexOfKey >= 0) {
            return ((SortedEntry) this.entries.get(iIndexOfKey)).setValue(obj);
        }
        checkMutable();
        // The list is allocated on the first insertion that can reach it, with room for capacity
        // entries.
        if (this.entries.isEmpty() && !(this.entries instanceof ArrayList)) {
            this.entries = new ArrayList(this.capacity);
        }
        // Decodes the insertion point from indexOfKey's negative result.
        int i = -(iIndexOfKey + 1);
        // A key that sorts at or after position capacity goes straight to the overflow map; with
        // capacity 3 and keys 10, 20, 30, putting 40 gives i = 3.
        if (i >= this.capacity) {
            return getOverflowMap().put(comparable, obj);
        }
        // A full array moves its last entry to the overflow map.
        if (this.entries.size() == this.capacity) {
            SortedEntry removedEntry = (SortedEntry) this.entries.remove(this.capacity - 1);
            getOverflowMap().put(removedEntry.key, removedEntry.value);
        }
        // Inserting at i keeps the list sorted; putting 15 into a full list 10, 20, 30 with
        // capacity 3 first moves 30 out and yields 10, 15, 20.
        this.entries.add(i, new SortedEntry(this, comparable, obj));
        return null;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Object get(Object obj) {
        Comparable comparable = (Comparable) obj;
        int iIndexOfKey = indexOfKey(comparable);
        // Checks the list first, then the overflow map.
        return iIndexOfKey >= 0 ? ((SortedEntry) this.entries.get(iIndexOfKey)).value : this.overflow.get(comparable);
    }

    public final Object removeAt(int i) {
        checkMutable();
        Object value = ((SortedEntry) this.entries.remove(i)).value;
        // Refill the array with the smallest overflow entry.
        if (!this.overflow.isEmpty()) {
            Iterator it = getOverflowMap().entrySet().iterator();
            List list = this.entries;
            Map.Entry entry = (Map.Entry) it.next();
            // Appending at the end keeps the list sorted, because the overflow map's first key is
            // larger than every list key.
            list.add(new SortedEntry(this, (Comparable) entry.getKey(), entry.getValue()));
            it.remove();
        }
        return value;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Object put(Object obj, Object obj2) {
        // Casts the key to FieldKey, so only FieldKey keys can be added through put, while
        // putInternal accepts any Comparable.
        return putInternal((FieldKey) obj, obj2);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Object remove(Object obj) {
        checkMutable();
        Comparable comparable = (Comparable) obj;
        int iIndexOfKey = indexOfKey(comparable);
        if (iIndexOfKey >= 0) {
            return removeAt(iIndexOfKey);
        }
        if (this.overflow.isEmpty()) {
            return null;
        }
        return this.overflow.remove(comparable);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final int size() {
        // Counts both tiers.
        return this.entries.size() + this.overflow.size();
    }
}
