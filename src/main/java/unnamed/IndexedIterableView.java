/*
 * Gives indexed access to one of two sources. With a list, it returns the element at the given
 * position. With an IterableArrayHolder, it returns a new iterator over the iterable stored at
 * that position.
 */
package unnamed;

public final class IndexedIterableView extends IndexedIterableBase
{
    /** 0: iterators over an array of iterables; otherwise: elements of a list. */
    public final byte caseId;
    public final Iterable iterable;

    public IndexedIterableView(final int n, final com.google.common.collect.i list) {
        super(list.size(), n);
        this.caseId = 1;
        this.iterable = list;
    }

    @Override
    public final Object elementAt(final int n) {
        final byte caseId = this.caseId;
        final Iterable iterable = this.iterable;
        switch (caseId) {
            default:
                return ((com.google.common.collect.i)iterable).get(n);
            // Each call builds a fresh iterator, so two calls with the same n give two independent
            // iterators.
            case 0:
                return ((IterableArrayHolder)iterable).iterables[n].iterator();
        }
    }

    public IndexedIterableView(final IterableArrayHolder holder, final int n) {
        super(n, 0);
        this.caseId = 0;
        this.iterable = holder;
    }
}
