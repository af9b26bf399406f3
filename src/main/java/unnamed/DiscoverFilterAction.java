/*
 * Zero-argument action that runs one of eleven filter operations on the captured
 * DiscoverFilterActions, picked by the field byte set at construction.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.search.DiscoverFilterActions;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterSpecsKt;

public final class DiscoverFilterAction implements ContentSlot {
   public final byte field;
   public final DiscoverFilterActions id;

   @Override
   public Object invoke() {
      // Codes 0 to 9 each map to one call. Code 10 and any other value fall through to
      // openTypeFilter, so an out-of-range code opens the type filter rather than failing.
      switch(this.field) {
      case 0:
         return DiscoverFilterSpecsKt.openGenreFilter(this.id);
      case 1:
         return DiscoverFilterSpecsKt.openYearFilter(this.id);
      case 2:
         return DiscoverFilterSpecsKt.openRatingFilter(this.id);
      case 3:
         return DiscoverFilterSpecsKt.openLanguageFilter(this.id);
      case 4:
         return DiscoverFilterSpecsKt.unauthenticated(this.id);
      case 5:
         return DiscoverFilterSpecsKt.openSortFilter(this.id);
      case 6:
         return DiscoverFilterSpecsKt.applyFilters(this.id);
      case 7:
         return DiscoverFilterSpecsKt.resetFilters(this.id);
      case 8:
         return DiscoverFilterSpecsKt.closeFilters(this.id);
      case 9:
         return DiscoverFilterSpecsKt.openProviderFilter(this.id);
      default:
         return DiscoverFilterSpecsKt.openTypeFilter(this.id);
      }
   }

   /**
    * One class serves every filter control: instances share the actions object and differ only in
    * their code.
    */
   public DiscoverFilterAction(DiscoverFilterActions actions, byte field) {
      this.field = field;
      this.id = actions;
   }
}
