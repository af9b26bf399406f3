/*
 * Holds HTTP-style headers as one flat array of alternating names and values, so pair i is at
 * indexes 2i and 2i+1. Lookups match names case-insensitively, while equality and hashing compare
 * the raw array, so order and letter case matter there. Iteration, the multimap and toString read
 * the pairs through HeadersSupport.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public final class Headers implements Iterable, PathIterator {

  /**
   * Even indexes hold names and odd indexes hold values; size() assumes an even length.
   */
  public final String[] namesAndValues;

  public Headers(String[] namesAndValues) {
    this.namesAndValues = namesAndValues;
  }

  public static final Headers EMPTY = new Headers(new String[0]);

  /**
   * Returns the value of the last pair whose name matches, or null if none match or the array is
   * empty.
   */
  public final String getValue(String name) {
    String[] namesAndValues = this.namesAndValues;

    int last = namesAndValues.length - 2;
    // Sets the lowest name index at which the backward scan stops.
    int first = CollectionIterationHelper.lastElement(last, 0, -2);
    if (first <= last) {
      int index = last;

      while (!name.equalsIgnoreCase(namesAndValues[index])) {
        if (index == first) {
          return null;
        }

        // Steps back by one pair, so only name slots are tested.
        index += -2;
      }

      return namesAndValues[index + 1];
    } else {
      return null;
    }
  }

  /**
   * Groups values by lower-cased name, keeping their order; for example, "A: 1" and "a: 2" give
   * {"a": ["1", "2"]}.
   */
  public final TreeMap toMultimap() {
    Comparator order = String.CASE_INSENSITIVE_ORDER;
    TreeMap result = new TreeMap(order);

    int size = size();

    for (int index = 0; index < size; ++index) {
      Locale locale = Locale.US;
      String key = HeadersSupport.nameAt(this, index).toLowerCase(locale);
      Object existing = result.get(key);

      List values;
      if (existing == null) {
        ArrayList created = new ArrayList(2);
        result.put(key, created);
        values = created;
      } else {
        values = (List) existing;
      }

      values.add(HeadersSupport.valueAt(this, index));
    }

    return result;
  }

  public final boolean equals(Object other) {
    return other instanceof Headers && Arrays.equals(this.namesAndValues, ((Headers) other).namesAndValues);
  }

  public final int hashCode() {
    return Arrays.hashCode(this.namesAndValues);
  }

  @Override
  public Iterator iterator() {
    // Takes a snapshot of every pair, so later reads do not depend on the array while iterating.
    ColorStop[] pairs = new ColorStop[this.size()];

    for (int index = 0; index < pairs.length; ++index) {
      String name = HeadersSupport.nameAt(this, index);
      String value = HeadersSupport.valueAt(this, index);
      pairs[index] = new ColorStop(name, value);
    }

    return new ArrayItemIterator((byte) 3, pairs);
  }

  /**
   * Collects every value whose name matches, in order, into a read-only list, or returns the
   * shared empty list if nothing matches.
   */
  public final List values(String name) {
    int size = this.size();
    List result = null;
    List matches = null;

    for (int index = 0; index < size; ++index) {
      boolean matched = name.equalsIgnoreCase(HeadersSupport.nameAt(this, index));
      if (matched) {
        List target;
        collect:
        {
          if (matches != null) {
            target = matches;
          } else {
            target = new ArrayList(2);
          }

          target.add(HeadersSupport.valueAt(this, index));
          break collect;
        }

        matches = target;
      }
    }

    if (matches != null) {
      result = Collections.unmodifiableList(matches);
    }

    return result != null ? result : EmptyListHolder.INSTANCE;
  }

  public final int size() {
    return this.namesAndValues.length / 2;
  }

  public final String toString() {
    StringBuilder builder = new StringBuilder();
    int size = this.size();

    for (int index = 0; index < size; ++index) {
      String name = HeadersSupport.nameAt(this, index);
      String value = HeadersSupport.valueAt(this, index);
      builder.append(name);
      builder.append(": ");
      // Masks the values of sensitive headers so that they do not show up in the text.
      if (SensitiveHeaders.isSensitive(name)) {
        value = "\u2588\u2588";
      }

      builder.append(value);
      builder.append("\n");
    }

    String text = builder.toString();
    return text;
  }
}
