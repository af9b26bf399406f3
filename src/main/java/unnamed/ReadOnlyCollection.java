/*
 * Abstract read-only collection that works with both java.util.Collection and the desugared
 * j$.util.Collection API. Every mutator except removeIf throws UnsupportedOperationException.
 * stream, spliterator, forEach, removeIf and the IntFunction toArray go to the j$ defaults, and
 * the java.util versions convert those results through the wrapper classes. Subclasses supply
 * elementIterator and fillArray and may expose a backing array with offsets so toArray can copy a
 * slice. kind matters only in toArray(Object[]): 0 uses fillArray, backingArray and endOffset, and
 * any other value uses copyInto, backingArrayAlt and endOffsetAlt.
 */
package unnamed;

import j$.lang.Iterable$_CC;
import j$.util.Collection;
import j$.util.Collection$_CC;
import j$.util.Spliterator;
import j$.util.Spliterator$Wrapper;
import j$.util.Spliterators;
import j$.util.stream.Stream$Wrapper;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Stream;

public abstract class ReadOnlyCollection extends AbstractCollection implements Serializable, j$.util.Collection {
    /**
     * Zero-length arrays that toArray() passes on, so the generic path always allocates a new
     * Object array.
     */
    public static final Object[] EMPTY_ARRAY_0 = new Object[0];
    public static final Object[] EMPTY_ARRAY_1 = new Object[0];
    /**
     * Set at construction and never changed; it picks the path taken in toArray(Object[]).
     */
    public final byte kind;

    public ReadOnlyCollection(byte kind) {
        super();
        this.kind = kind;
    }

    // Spliterator of the desugared j$.util.Collection view.
    public final Spliterator desugaredSpliterator() {
        switch (this.kind) {
            case 0:
                // The spliterator is built over this collection itself with a fixed
                // characteristics value.
                return Spliterators.spliterator(this, 1296);
            default:
                return Spliterators.spliterator(this, 1296);
        }
    }

    // Stream of the desugared j$.util.Collection view.
    public final j$.util.stream.Stream desugaredStream() {
        return kind != 0 ? Collection$_CC.$default$stream(this) : Collection$_CC.$default$stream(this);
    }

    @Override // java.util.Collection
    public final boolean removeIf(Predicate predicate) {
        switch (this.kind) {
            case 0:
                return Collection$_CC.$default$removeIf(this, predicate);
            default:
                return Collection$_CC.$default$removeIf(this, predicate);
        }
    }

    // Parallel stream of the desugared j$.util.Collection view.
    public final j$.util.stream.Stream desugaredParallelStream() {
        return kind != 0 ? Collection$_CC.$default$parallelStream(this) : Collection$_CC.$default$parallelStream(this);
    }

    @Override // java.lang.Iterable
    public final void forEach(Consumer consumer) {
        switch (this.kind) {
            case 0:
                Iterable$_CC.$default$forEach(this, consumer);
                return;
            default:
                Iterable$_CC.$default$forEach(this, consumer);
                return;
        }
    }

    @Override // java.util.Collection
    public final boolean add(Object obj) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.Collection
    public final boolean addAll(java.util.Collection collection) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.Collection
    public final void clear() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.Collection
    public final boolean remove(Object obj) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.Collection
    public final boolean removeAll(java.util.Collection collection) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.Collection
    public final boolean retainAll(java.util.Collection collection) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final Object[] toArray() {
        switch (this.kind) {
            case 0:
                return toArray(EMPTY_ARRAY_0);
            default:
                return toArray(EMPTY_ARRAY_1);
        }
    }

    @Override // java.util.Collection
    public final Object[] toArray(Object[] array) {
        switch (this.kind) {
            case 0:
                // Calling getClass on the argument throws NullPointerException for a null array
                // before any other work.
                array.getClass();
                int size = size();
                int length = array.length;
                // When the given array is too small and a backing array exists, the slice from
                // startOffset to endOffset is copied into a new array of the argument's type.
                if (length < size) {
                    Object[] backingArray = backingArray();
                    if (backingArray != null) {
                        return Arrays.copyOfRange(backingArray, startOffset(), endOffset(), array.getClass());
                    }
                    // Shrinking to length 0 first means the following copyOf pads with nulls only,
                    // e.g. a String[1] for 3 elements becomes String[0] and then an empty
                    // String[3].
                    if (length != 0) {
                        array = Arrays.copyOf(array, 0);
                    }
                    array = Arrays.copyOf(array, size);
                } else if (length > size) {
                    array[size] = null;
                }
                // fillArray writes the elements from index 0 into the array that is then returned.
                fillArray(array);
                return array;
            default:
                array.getClass();
                int size2 = size();
                int length2 = array.length;
                if (length2 < size2) {
                    // The other kinds use the alternate backing array and end offset but share
                    // startOffset with kind 0.
                    Object[] backingArray2 = backingArrayAlt();
                    if (backingArray2 != null) {
                        return Arrays.copyOfRange(backingArray2, startOffset(), endOffsetAlt(), array.getClass());
                    }
                    if (length2 != 0) {
                        array = Arrays.copyOf(array, 0);
                    }
                    array = Arrays.copyOf(array, size2);
                } else if (length2 > size2) {
                    array[size2] = null;
                }
                // copyInto fills the array by walking elementIterator in order.
                copyInto(array);
                return array;
        }
    }

    @Override // java.util.Collection, java.lang.Iterable
    public final java.util.Spliterator spliterator() {
        return switch (this.kind) {
            // The desugared spliterator is adapted to java.util.Spliterator, so both APIs walk the
            // same elements.
            case 0 -> Spliterator$Wrapper.convert(desugaredSpliterator());
            default -> Spliterator$Wrapper.convert(desugaredSpliterator());
        };
    }

    @Override // java.util.Collection
    public final Stream stream() {
        return switch (this.kind) {
            case 0 -> Stream$Wrapper.convert(desugaredStream());
            default -> Stream$Wrapper.convert(desugaredStream());
        };
    }

    @Override // java.util.Collection
    public final Stream parallelStream() {
        return switch (this.kind) {
            case 0 -> Stream$Wrapper.convert(desugaredParallelStream());
            default -> Stream$Wrapper.convert(desugaredParallelStream());
        };
    }

    @Override // java.util.Collection
    public final Object[] toArray(IntFunction intFunction) {
        return switch (this.kind) {
            // The caller's generator is handed to the j$ default toArray.
            case 0 -> Collection$_CC.$default$toArray(this, intFunction);
            default -> Collection$_CC.$default$toArray(this, intFunction);
        };
    }

    public abstract ReadOnlyIterator elementIterator();

    /**
     * Writes elements in iteration order from index 0 and returns how many were written; the array
     * must have room for all of them or an ArrayIndexOutOfBoundsException is thrown, e.g. four
     * elements need a length of at least 4.
     */
    public int copyInto(Object[] array) {
        Iterator iterator = elementIterator();
        int index = 0;
        while (iterator.hasNext()) {
            array[index] = iterator.next();
            index++;
        }
        return index;
    }

    /**
     * Reached from toArray only when backingArray returns non-null, so a subclass that exposes a
     * backing array must override this along with startOffset.
     */
    public int endOffset() {
        throw new UnsupportedOperationException();
    }

    public int endOffsetAlt() {
        throw new UnsupportedOperationException();
    }

    /**
     * Must write every element into array starting at index 0; toArray has already made sure the
     * array holds at least size entries.
     */
    public abstract int fillArray(Object[] array);

    /**
     * Returning null means there is no backing array, which sends toArray to the allocate-and-fill
     * path.
     */
    public Object[] backingArray() {
        return null;
    }

    public Object[] backingArrayAlt() {
        return null;
    }

    /**
     * Throws for every kind; a subclass that exposes a backing array overrides this to give the
     * slice's first index.
     */
    public int startOffset() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }
}
