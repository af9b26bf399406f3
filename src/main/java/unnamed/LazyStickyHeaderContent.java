/*
 * Adapts item content to the three-argument form that Compose expects for list content, with a
 * kind byte choosing the form. Kind 0 renders a sticky-header item: it works out whether the scope
 * changed, skips the group if nothing needs redrawing, and otherwise calls the content inside
 * optional trace markers. Kinds 1 and others pass the arguments to movable-content helpers.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MovableContentKt;

import kotlin.jvm.functions.Function3;

public final class LazyStickyHeaderContent implements Function3 {
   public final byte kind;
   public final ComposableItemContent content;

   public LazyStickyHeaderContent(ComposableItemContent content, byte kind) {
      this.kind = kind;
      this.content = content;
   }

   @Override
   public Object invoke(Object item, Object composerArg, Object changedArg) {
      switch (this.kind) {
         case 0:
            {
               LazyItemScope scope = (LazyItemScope)item;
               Composer composer = (Composer)composerArg;
               int changed = (Integer)changedArg;
               // When the caller's flags give no state for the scope, the composer is asked
               // whether it changed, and the result is recorded as bit 4 (changed) or bit 2
               // (same).
               if ((changed & 6) == 0) {
                  if (composer.changed(scope)) {
                     changed |= 4;
                  } else {
                     changed |= 2;
                  }
               }

               // The body runs unless the flags show an unchanged scope and the composer allows
               // skipping.
               if (composer.shouldExecute((changed & 19) != 18, changed & 1)) {
                  if (ComposerKt.isTraceInProgress()) {
                     ComposerKt.traceEventStart(1691919627, changed, -1, "androidx.compose.foundation.lazy.LazyListScope.stickyHeader.<anonymous> (LazyDsl.kt:148)");
                  }

                  // Only the scope's flag bits are forwarded (mask 14), and fixed bits are added
                  // for the constant index argument 0.
                  this.content.invoke(scope, 0, composer, changed & 14 | 48);
                  if (ComposerKt.isTraceInProgress()) {
                     ComposerKt.traceEventEnd();
                  }
               } else {
                  // A skipped group must still be closed so that the composer keeps its place.
                  composer.skipToGroupEnd();
               }

               return UnitResult.INSTANCE;
            }
         case 1:
            return MovableContentKt.k(this.content, (ColorStop)item, (Composer)composerArg, (Integer)changedArg);
         default:
            return MovableContentKt.a(this.content, (ColorStop)item, (Composer)composerArg, (Integer)changedArg);
      }
   }
}
