/*
 * Multimap whose per-key value lists are ArrayLists presized for three values, backed by a map
 * created for twelve expected keys.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public final class ExpectedValuesMultimap extends MultimapBase {
   public final transient byte expectedValuesPerKey;

   public ExpectedValuesMultimap() {
      super(MapFactory.withExpectedSize(12));
      ExtractorSupport.onRefresh(3, "expectedValuesPerKey");
      this.expectedValuesPerKey = 3;
   }

   @Override
   public Collection createCollection() {
      return new ArrayList(this.expectedValuesPerKey);
   }
}
