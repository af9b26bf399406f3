/*
 * Focus-change callback that passes the new FocusState, the captured enabled flag and the shared
 * focus index to one of two handlers, chosen by kind.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.ui.focus.FocusState;

import com.zenvaria.tv.ui.components.CloudAuthModalsKt;

import kotlin.jvm.functions.Function1;

public final class FocusChangeHandler2 implements Function1 {
   public final boolean enabled;
   public final byte kind;
   public final MutableIntState focusIndex;

   @Override
   public Object invoke(Object value) {
      byte kind = this.kind;
      boolean enabled = this.enabled;
      MutableIntState focusIndex = this.focusIndex;
      FocusState state = (FocusState)value;
      // Kind 0 goes to the primary handler; every other value goes to the secondary one.
      switch(kind) {
      case 0:
         return CloudAuthModalsKt.onPrimaryFocusChanged(enabled, focusIndex, state);
      default:
         return CloudAuthModalsKt.onSecondaryFocusChanged(enabled, focusIndex, state);
      }
   }

   public FocusChangeHandler2(boolean enabled, MutableIntState focusIndex, byte kind) {
      this.kind = kind;
      this.enabled = enabled;
      this.focusIndex = focusIndex;
   }
}
