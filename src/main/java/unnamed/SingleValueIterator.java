/*
 * Iterates over exactly one value. hasNext stays true until next hands out the value once. After
 * that, next reports no such element and returns null.
 */
package unnamed;

public final class SingleValueIterator extends IteratorBase {
    public boolean consumed;
    public final Object value;

    public SingleValueIterator(Object obj) {
        super((byte) 3);
        this.value = obj;
    }

    @Override
    public final boolean hasNext() {
        return !this.consumed;
    }

    @Override
    public final Object next() {
        if (this.consumed) {
            ErrorReporter.reportNoSuchElement();
            return null;
        }
        this.consumed = true;
        return this.value;
    }
}
