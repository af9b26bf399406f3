/*
 * Presents positions offset up to end of a backing list as a List, shifting every index by offset
 * and forwarding reads and writes to the delegate. Mutations made through this view adjust end so
 * the range keeps covering the same elements, but changes made directly on the delegate do not
 * move end. Iteration goes through SubListIterator. subList nests a new view whose delegate is
 * this view, so nested edits update each level's end in turn.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class SubListView implements List, ListMarker {
    public final List delegate;

    /* Exclusive end position in the backing list. */
    public int end;
    /**
     * offset is a position in the delegate and size is end minus offset. Example: offset 2 and end
     * 5 give size 3, and get(1) reads delegate position 3.
     */
    public final int offset;

    public SubListView(List list, int offset, int end) {
        this.delegate = list;
        this.offset = offset;
        this.end = end;
    }

    @Override // java.util.List
    public final void add(int index, Object obj) {
        this.delegate.add(index + this.offset, obj);
        this.end++;
    }

    @Override // java.util.Collection
    public final boolean addAll(Collection collection) {
        // Appending inserts at delegate position end, just after the view, so the delegate's
        // elements after the view shift right.
        this.delegate.addAll(this.end, collection);
        this.end = collection.size() + this.end;
        return collection.size() > 0;
    }

    @Override // java.util.Collection
    public final boolean contains(Object obj) {
        int end = this.end;
        for (int position = this.offset; position < end; position++) {
            // Elements are compared with RangeFactory.areEqual at delegate positions offset
            // through end - 1.
            if (RangeFactory.areEqual(this.delegate.get(position), obj)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.util.Collection
    public final boolean containsAll(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.List
    public final Object get(int index) {
        ListIndexChecks.checkElementIndex(this, index);
        return this.delegate.get(index + this.offset);
    }

    @Override // java.util.List
    public final int indexOf(Object obj) {
        int end = this.end;
        int offset = this.offset;
        for (int position = offset; position < end; position++) {
            if (RangeFactory.areEqual(this.delegate.get(position), obj)) {
                // A delegate position becomes a view index by subtracting offset.
                return position - offset;
            }
        }
        return -1;
    }

    @Override // java.util.Collection, java.lang.Iterable
    public final Iterator iterator() {
        return new SubListIterator(this, 0);
    }

    @Override // java.util.List, java.util.Collection
    public final Object[] toArray() {
        return ParcelWriter.collectionToArray(this);
    }

    @Override // java.util.List, java.util.Collection
    public final Object[] toArray(Object[] objArr) {
        return ParcelWriter.collectionToTypedArray(this, objArr);
    }

    @Override // java.util.List
    public final boolean addAll(int index, Collection collection) {
        this.delegate.addAll(index + this.offset, collection);
        this.end = collection.size() + this.end;
        return collection.size() > 0;
    }

    @Override // java.util.Collection
    public final boolean remove(Object obj) {
        int end = this.end;
        int offset = this.offset;
        for (int position = offset; position < end; position++) {
            List list = this.delegate;
            if (RangeFactory.areEqual(list.get(position), obj)) {
                // Only the first match is removed, and end drops by one so it stays on the same
                // last element.
                list.remove(position);
                this.end--;
                return true;
            }
        }
        return false;
    }

    @Override // java.util.Collection
    public final boolean removeAll(Collection collection) {
        int previousEnd = this.end;
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            // Each element of the collection removes at most one matching occurrence. The result
            // is true whenever end moved.
            remove(it.next());
        }
        return previousEnd != this.end;
    }

    @Override // java.util.List, java.util.Collection
    public final boolean retainAll(Collection collection) {
        int previousEnd = this.end;
        // The scan runs backward so that removing a position never shifts one still to be visited.
        for (int position = this.end - 1; this.offset <= position; position--) {
            List list = this.delegate;
            if (!collection.contains(list.get(position))) {
                list.remove(position);
                this.end--;
            }
        }
        return previousEnd != this.end;
    }

    @Override // java.util.List
    public final Object set(int index, Object obj) {
        ListIndexChecks.checkElementIndex(this, index);
        return this.delegate.set(index + this.offset, obj);
    }

    @Override // java.util.Collection, java.util.List
    public final int size() {
        return this.end - this.offset;
    }

    @Override // java.util.List
    public final List subList(int fromIndex, int toIndex) {
        ListIndexChecks.checkRangeIndexes(this, fromIndex, toIndex);
        // fromIndex and toIndex are view indexes, which holds because the nested view's delegate
        // is this view, not the backing list.
        return new SubListView(this, fromIndex, toIndex);
    }

    @Override // java.util.Collection
    public final boolean isEmpty() {
        return this.end == this.offset;
    }

    @Override // java.util.List
    public final int lastIndexOf(Object obj) {
        int offset = this.offset;
        int position = this.end - 1;
        // An empty view, with end equal to offset, returns -1 without reading the delegate.
        if (offset > position) {
            return -1;
        }
        while (!RangeFactory.areEqual(this.delegate.get(position), obj)) {
            if (position == offset) {
                return -1;
            }
            position--;
        }
        return position - offset;
    }

    @Override // java.util.List
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override // java.util.List
    public final ListIterator listIterator(int index) {
        return new SubListIterator(this, index);
    }

    @Override // java.util.List
    public final Object remove(int index) {
        ListIndexChecks.checkElementIndex(this, index);
        int offset = this.offset;
        List list = this.delegate;
        Object removed = list.remove(index + offset);
        this.end--;
        return removed;
    }

    @Override // java.util.Collection
    public final boolean add(Object obj) {
        List list = this.delegate;
        int position = this.end;
        // end advances before the insert at the old end, so the new element becomes the view's
        // last one.
        this.end = position + 1;
        list.add(position, obj);
        return true;
    }

    @Override // java.util.Collection
    public final void clear() {
        // Removal goes from the last position down to offset, so each remove targets an element
        // that has not shifted. end then equals offset, leaving the view empty.
        int position = this.end - 1;
        int offset = this.offset;
        if (offset <= position) {
            while (true) {
                List list = this.delegate;
                list.remove(position);
                if (position == offset) {
                    break;
                } else {
                    position--;
                }
            }
        }
        this.end = offset;
    }
}
