/*
 * Represents a named, typed key. The name is checked on construction to be an ASCII identifier,
 * and the key carries a small bit mask taken from the object's identity hash. forEachItem walks an
 * iterator and hands each item, with the key's name, to a ContextLogFormatter through
 * dispatchItem, which subclasses may override. toString renders the key as
 * className/name[typeName].
 */
package unnamed;

import java.util.Iterator;

public class IdentifiedKey {
   public final String name;
   public final Class type;
   public final boolean flagOne;
   public final boolean flagTwo;
   public final long hashBits;

   public IdentifiedKey(String name, Class type, boolean flagOne, boolean flagTwo) {
      // A zero-length name fails at this charAt(0), with StringIndexOutOfBoundsException rather
      // than either validation message.
      char first = name.charAt(0);
      if ((first >= 'a' && first <= 'z' || first >= 'A' && first <= 'Z') == true) {
         int index = 1;

         // The scan starts at index 1, and reaching the end means every character passed:
         // "user_id2" is accepted, while "user-id" stops at the hyphen.
         while(true) {
            if (index >= name.length()) {
               this.name = name;
               this.type = type;
               this.flagOne = flagOne;
               this.flagTwo = flagTwo;
               // The mask depends only on object identity, not on the name, so two keys with equal
               // names need not share a mask.
               int identityHash = System.identityHashCode(this);

               // Sets up to five bits, each picked by a 6-bit slice of the identity hash.
               long bits = 0L;
               // Example: an identity hash of 0x41 gives slices 1, 1, 0, 0, 0, setting bits 1 and
               // 0 for a mask of 3. Repeated slices collapse, which is why fewer than five bits
               // can be set.
               for (int round = 0; round < 5; round++) {
                  bits |= 1L << (identityHash & 63);
                  identityHash >>>= 6;
               }

               this.hashBits = bits;
               return;
            }

            char current = name.charAt(index);
            if (!(current >= 'a' && current <= 'z' || current >= 'A' && current <= 'Z') && (current < '0' || current > '9') && current != '_') {
               break;
            }

            ++index;
         }

         ExceptionHelpers.throwIllegalArgument("identifier must contain only ASCII letters, digits or underscore: ".concat(name));
         // The throw null ends this path, so the constructor does not need to assign the final
         // fields here.
         throw null;
      } else {
         ExceptionHelpers.throwIllegalArgument("identifier must start with an ASCII letter: ".concat(name));
         throw null;
      }
   }

   public void forEachItem(Iterator iterator, ContextLogFormatter formatter) {
      while(iterator.hasNext()) {
         this.dispatchItem(iterator.next(), formatter);
      }

   }

   public void dispatchItem(Object item, ContextLogFormatter formatter) {
      formatter.buffer(item, this.name);
   }

   @Override
   public final String toString() {
      String className = this.getClass().getName();
      String typeName = this.type.getName();
      String name = this.name;
      // Capacity is the three strings plus three separator characters, so the builder never has to
      // grow.
      StringBuilder builder = new StringBuilder(className.length() + 1 + name.length() + 1 + typeName.length() + 1);
      DrawingHelpers.appendAll(builder, className, "/", name, "[");
      return BuilderHelpers.appendAndBuild(builder, typeName, "]");
   }
}
