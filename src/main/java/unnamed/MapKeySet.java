/*
 * Exposes a map's keys as a set. contains asks the map, while iteration, array copy and the
 * delegate come from a parallel list. Size is the map's entry count, so the list must hold exactly
 * those keys.
 */
package unnamed;

import java.util.Iterator;

public final class MapKeySet extends FixedSet {
   public final transient FixedMap map;
   public final transient FixedList list;

   @Override
   public final boolean contains(Object object) {
      // True only when get returns non-null.
      return this.map.get(object) != null;
   }

   @Override
   public final FixedCollection delegateCollection() {
      return this.list;
   }

   @Override
   public final int copyIntoArray(Object[] dst) {
      return this.list.copyIntoArray(dst);
   }

   @Override
   public final Iterator iterator() {
      return this.list.listIterator(0);
   }

   @Override
   public final int size() {
      return this.map.entryCount;
   }

   public MapKeySet(FixedMap map, FixedList list) {
      this.map = map;
      this.list = list;
   }
}
