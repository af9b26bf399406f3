/*
 * Renders one lazy-list item body for the mobile player panels; every call reads the same captured
 * snapshot list. invoke casts its scope to LazyItemScope and dispatches on kind: 1 goes to the
 * panel row content, 2 to the panel entry content, and 0 or any other value to the panel item
 * content. The changed argument is unboxed from a Number.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;

import kotlin.jvm.functions.Function3;

public final class LazyListPanelLambda implements Function3 {
   public final byte kind;
   public final SnapshotStateList items;

   @Override
   public final Object invoke(Object scope, Object composer, Object changed) {
      Object result;
      switch (this.kind) {
         case 1:
            result = MobilePlayerPanelsKt.panelRowContent(this.items, (LazyItemScope)scope, (Composer)composer, ((Number)changed).intValue());
            break;
         case 2:
            result = MobilePlayerPanelsKt.panelEntryContent(this.items, (LazyItemScope)scope, (Composer)composer, ((Number)changed).intValue());
            break;
         default:
            result = MobilePlayerPanelsKt.panelItemContent(this.items, (LazyItemScope)scope, (Composer)composer, ((Number)changed).intValue());
      }

      return result;
   }

   public LazyListPanelLambda(SnapshotStateList items, byte kind) {
      this.kind = kind;
      this.items = items;
   }
}
