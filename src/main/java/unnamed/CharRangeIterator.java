/*
 * Iterates the chars from first to last inclusive and returns each one as a boxed Character.
 * hasMore records whether the value at last is still to be returned.
 */
package unnamed;

import java.util.Iterator;

public final class CharRangeIterator implements Iterator, PathIterator {
   public final int last;
   public boolean hasMore;
   public int current;

   @Override
   public final boolean hasNext() {
      return this.hasMore;
   }

   @Override
   public final Object next() {
      int next = this.current;
      // Once current reaches last, hasMore lets last be returned exactly once. Example: 'a' to 'c'
      // yields a, b, c; the next call reports exhaustion and returns null.
      if (next == this.last) {
         if (this.hasMore) {
            this.hasMore = false;
         } else {
            IterationErrors.onExhausted();
            return null;
         }
      } else {
         this.current = next + 1;
      }

      return (char)next;
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   public CharRangeIterator(char first, char last) {
      this.last = last;
      // If first compares after last, the range is empty: hasMore starts false and current is
      // pinned to last.
      this.hasMore = Comparisons.compare(first, last) <= 0;
      this.current = !this.hasMore ? this.last : first;
   }
}
