package unnamed;

import j$.util.List$_CC;
import j$.util.Objects;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.function.UnaryOperator;

/**
 * Basis for immutable list implementations.
 */
public abstract class ImmutableListBase extends ImmutableCollectionBase implements List, RandomAccess, j$.util.List {

  /**
   * A single shared iterator over EMPTY is returned for every empty list. This is possible because
   * an immutable empty iterator holds no state worth sharing.
   */
  public static final ImmutableListIterator emptyIterator =
      new ImmutableListIterator(ArrayImmutableList.EMPTY, 0);

  /**
   * A count of 0 returns the shared EMPTY list and ignores items. Otherwise the array is wrapped
   * with count as its length.
   */
  public static ArrayImmutableList ofArray(int count, Object[] items) {
    if (count == 0) {
      return ArrayImmutableList.EMPTY;
    }
    return new ArrayImmutableList(items, count);
  }

  /**
   * Whether the list contains a certain item, using {@link Object#equals} comparison.
   *
   * @param t element.
   * @return {@code true} if the list contains this element. Otherwise {@code false}.
   */
  @Override
  public final boolean contains(Object t) {
    return indexOf(t) >= 0;
  }

  /**
   * Get the immutable list implementation of this class. Returns itself.
   *
   * @return itself.
   */
  @Override
  public final ImmutableListBase asImmutableList() {
    return this;
  }

  /**
   * Copies elements of this immutable list into the given array. Copying order
   * is from first to last.
   *
   * @param dst destination array.
   * @return number of elements that were copied.
   */
  @Override
  public int copyInto(Object[] dst) {
    final int length = size();
    for (int i = 0; i < length; i++) {
      // dst must hold at least size() elements, or this throws ArrayIndexOutOfBoundsException
      // partway through the copy.
      dst[i] = this.get(i);
    }
    return length;
  }

  /** Compares for equality to another list. **/
  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof List)) {
      return false;
    }
    List that = (List) o;
    int size = this.size();
    if (size != that.size()) {
      return false;
    }
    // For random-access lists the elements are compared by index. Otherwise both lists are walked
    // with iterators, and any elements left over mean the lists differ.
    if (that instanceof RandomAccess) {
      for (int index = 0; index < size; index++) {
        if (!Objects.equals(this.get(index), that.get(index))) {
          return false;
        }
      }
    } else {
      ImmutableListIterator iterator = this.listIterator(0);
      Iterator thatIterator = that.iterator();
      while (iterator.hasNext()) {
        if (!thatIterator.hasNext() || !Objects.equals(iterator.next(), thatIterator.next())) {
          return false;
        }
      }
      if (thatIterator.hasNext()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Generates hash code for this list.
   *
   * @return hash value of the list.
   */
  @Override
  public final int hashCode() {
    int hash = 1;
    int size = size();
    for (int index = 0; index < size; index++) {
      // This calls hashCode on every element without a null check, so a null element would throw
      // here.
      hash = 31 * hash + get(index).hashCode();
    }
    return hash;
  }

  /**
   * Returns the first index of a specific element.
   *
   * @param element element to search for.
   * @return index of the first element or {@code -1} if not found.
   */
  @Override
  public final int indexOf(Object element) {
    // A null argument always gives -1, so contains(null) is false.
    if (element == null) {
      return -1;
    }
    int length = size();
    for (int index = 0; index < length; index++) {
      if (element.equals(get(index))) {
        return index;
      }
    }
    return -1;
  }

  /** {@inheritDoc} */
  @Override
  public final Iterator iterator() {
    return listIterator(0);
  }

  /** {@inheritDoc} */
  @Override
  public final int lastIndexOf(Object element) {
    if (element == null) {
      return -1;
    }
    int index = size() - 1;
    while (index >= 0) {
      if (element.equals(get(index))) {
        return index;
      }
      --index;
    }
    return -1;
  }

  /** {@inheritDoc} */
  @Override
  public final ListIterator listIterator() {
    return listIterator(0);
  }

  /** {@inheritDoc} */
  @Override
  public ImmutableListBase subList(int from, int to) {
    // checkPositionIndexes limits the bounds to 0 <= from <= to <= size(). A full-size range
    // returns this list itself, and an empty range returns EMPTY.
    Preconditions3.checkPositionIndexes(from, to, size());
    int length = to - from;
    if (length == size()) {
      return this;
    }
    if (length == 0) {
      return ArrayImmutableList.EMPTY;
    }
    return new ImmutableSubList(this, from, length);
  }

  @Override
  public final ImmutableListIterator listIterator(int index) {
    // Index is checked before the empty test, so an empty list accepts only 0.
    Preconditions3.checkPositionIndex(index, size());
    if (isEmpty()) {
      return emptyIterator;
    }
    return new ImmutableListIterator(this, index);
  }

  /**
   * Forbidden on an immutable list.
   */
  @Override
  public final void add(int index, Object element) {
    throw new UnsupportedOperationException();
  }

  /**
   * Forbidden on an immutable list.
   */
  @Override
  public final boolean addAll(int index, Collection<?> elements) {
    throw new UnsupportedOperationException();
  }

  /**
   * Forbidden on an immutable list.
   */
  @Override
  public final Object set(int index, Object element) {
    throw new UnsupportedOperationException();
  }

  /**
   * Forbidden on an immutable list.
   */
  @Override
  public final Object remove(int index) {
    throw new UnsupportedOperationException();
  }

  /**
   * replaceAll and sort use the desugared List defaults. These write through set, which throws
   * here for any non-empty list.
   */
  @Override
  public final void replaceAll(UnaryOperator operator) {
    List$_CC.$default$replaceAll(this, operator);
  }

  @Override
  public final void sort(Comparator comparator) {
    List$_CC.$default$sort(this, comparator);
  }
}
