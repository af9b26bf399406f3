/*
 * The constructor used fixes the mode: the ViewSource constructor sets up mapping, and the
 * ViewGroupIterator constructor sets up tree walking with an empty stack kept in source.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

// Read-only iterator with two modes: mode 0 maps each element of the source
// through its transform, mode 1 walks a view tree depth-first using a stack of
// pending iterators.
public final class ViewHierarchyIterator implements Iterator, PathIterator {
    public final byte mode;
    public final Object source;
    /**
     * Current iterator; in mode 1 it is swapped for a child iterator on descent and restored from
     * the stack when exhausted.
     */
    public Iterator cursor;

    public ViewHierarchyIterator(ViewSource source) {
        mode = 0;
        this.source = source;
        cursor = source.items.iterator();
    }

    public ViewHierarchyIterator(ViewGroupIterator cursor) {
        mode = 1;
        source = new ArrayList<>();
        this.cursor = cursor;
    }

    @Override
    public final boolean hasNext() {
        // Both modes only ask the current cursor; in mode 1 this suffices because next never
        // leaves an exhausted cursor while the stack still holds one.
        switch (mode) {
            case 0:
                return cursor.hasNext();
            default:
                return cursor.hasNext();
        }
    }

    @Override
    public final Object next() {
      byte mode = this.mode;
      Object source = this.source;
      switch (mode) {
        case 0:
          return ((ViewSource) source).transform.invoke(cursor.next());
        default:
          {
            Object next = cursor.next();
            ArrayList list = (ArrayList) source;
            View view = (View) next;
            ViewGroup group = view instanceof ViewGroup? (ViewGroup) view : null;

            Iterator iterator = null;
            if (group != null)
              iterator = new ViewGroupIterator(group);

            // Descends only when the group's iterator has elements, pushing the parent cursor; if
            // the outer cursor yields A then D and A's iterator yields B, the order is A, B, D.
            if (iterator != null && iterator.hasNext()) {
              list.add(cursor);
              cursor = iterator;
            } else {
              // Pops until a cursor with elements remains or the stack empties, so hasNext stays
              // correct.
              while (!cursor.hasNext() && !list.isEmpty()) {
                cursor = (Iterator) CollectionUtils.last(list);
                CollectionUtils.removeLast(list);
              }
            }
            return next;
          }
      }
    }

    @Override
    public final void remove() {
      switch (mode) {
        case 0:
          throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        default:
          throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
    }
}
