/*
 * Wraps one Iterator as an ObjectIterable; every iterator() call returns that same object, so a
 * second pass resumes where the first stopped.
 */
package unnamed;

import java.util.Iterator;

public final class SingleIteratorIterable implements ObjectIterable {
    public final byte kind;
    public final Iterator iterator;

    public SingleIteratorIterable(Iterator iterator, byte kind) {
        this.kind = kind;
        this.iterator = iterator;
    }

    @Override
    public final Iterator iterator() {
        byte kind = this.kind;
        return iterator;
    }
}
