package unnamed;

import java.util.Iterator;

public final class CharRange implements Comparator2, CharProgressionBase, Iterable, PathIterator {
    public final char first;
    public final char last;

    static {
        new CharRange('\u0001', '\0');
    }

    public CharRange(char c, char c2) {
        this.first = c;
        this.last = (char) CollectionIterationHelper.progressionLastElement(c, c2, 1);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof CharRange) {
            return isEmpty() && ((CharRange) obj).isEmpty() || (this.first == ((CharRange) obj).first && this.last == ((CharRange) obj).last);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (this.first * 31) + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return RangeFactory.compare(this.first, this.last) > 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.first);
        sb.append("..");
        sb.append(this.last);
        return sb.toString();
    }

    @Override
    public final Iterator iterator() {
        return new CharRangeIterator(this.first, this.last);
    }

    @Override
    public final Comparable getStart() {
        return Character.valueOf(this.first);
    }

    @Override
    public final Comparable getEndInclusive() {
        return Character.valueOf(this.last);
    }
}
