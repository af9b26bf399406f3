/*
 * Iterates over the bytes of a ByteStringCore by position, from 0 up to the size read at
 * construction.
 */
package unnamed;

public final class IndexedIterator implements NativeIterator {
    public final ByteStringCore source;
    public int index = 0;
    public final int size;

    public IndexedIterator(ByteStringCore source) {
        this.source = source;
        // The size is read once, so the bound is fixed for the iterator's lifetime.
        this.size = source.size();
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final Object next() {
        int i = this.index;
        if (i >= this.size) {
            // Past the end, the index stays unchanged and ErrorReporter.noSuchElement deals with
            // the error.
            ErrorReporter.noSuchElement();
            return null;
        }
        this.index = i + 1;
        return this.source.byteAt(i);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
