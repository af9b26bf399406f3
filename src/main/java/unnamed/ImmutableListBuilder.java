/*
 * Collects non-null elements in an array-backed builder and turns them into a frozen list, using a
 * shared constant for zero elements and a single-element list for one.
 */
package unnamed;

import j$.util.Objects;

public class ImmutableListBuilder extends ArrayBackedBuilder {
    public ImmutableListBuilder(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public CollectionBuilder add(Object obj) {
        return addNonNull(obj);
    }

    public ImmutableListBuilder addNonNull(Object obj) {
        // Calling getClass on null throws NullPointerException before append runs, so a null
        // element is rejected here.
        obj.getClass();
        append(obj);
        return this;
    }

    public FrozenList build() {
        int count = this.size;
        // An empty builder returns the constant below without reading the contents array.
        if (count == 0) {
            int characteristics = FrozenList.characteristics;
            return com.google.common.collect.b0.I;
        }
        Object[] contents = this.contents;
        if (count == 1) {
            Object first = contents[0];
            Objects.requireNonNull(first);
            int characteristics = FrozenList.characteristics;
            return new SingleElementList(first);
        }
        // For two or more elements, the first count slots go to asFrozenList; size is then re-read
        // from the result, and forceCopy is set before returning.
        FrozenList list = FrozenList.asFrozenList(count, contents);
        this.size = list.size();
        this.forceCopy = true;
        return list;
    }
}
