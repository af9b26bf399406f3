/*
 * Read-through view of a source collection whose iterator wraps the source iterator and a
 * TransformFunction in a TransformingIterator. size, isEmpty and clear go straight to the source.
 * The view therefore reflects later changes to the source, and clear empties the source itself.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public final class TransformedCollection extends AbstractCollection {
    public final Collection fromCollection;
    public final TransformFunction transformer;

    public TransformedCollection(Collection collection, TransformFunction function) {
        // getClass() on a null collection throws NullPointerException at construction rather than
        // at first use.
        collection.getClass();
        this.fromCollection = collection;
        this.transformer = function;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final void clear() {
        this.fromCollection.clear();
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean isEmpty() {
        return this.fromCollection.isEmpty();
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.lang.Iterable
    public final Iterator iterator() {
        Iterator it = this.fromCollection.iterator();
        TransformFunction transformFunction = this.transformer;
        // The function is checked only when an iterator is requested, not at construction.
        transformFunction.getClass();
        return new TransformingIterator(it, transformFunction);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        return this.fromCollection.size();
    }
}
