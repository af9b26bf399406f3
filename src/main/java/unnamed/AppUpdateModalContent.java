/*
 * Holds everything an update-modal body needs and renders that body when Compose calls it with a
 * Composer and change flags. It does so by passing every captured value to
 * AppUpdateModalKt.updateModalBody. The constructor only stores its ten arguments, and invoke
 * reads them back in a different order.
 */
package unnamed;

import androidx.compose.foundation.ScrollState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.components.AppUpdateModalKt;
import com.zenvaria.tv.updater.UpdateStatus;

import java.util.List;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class AppUpdateModalContent implements Function2 {
   public final FocusRequester focusRequester;
   public final boolean enabled;
   public final ContentSlot content;
   public final List items;
   public final MutableState state;
   public final float unauthenticated;
   public final ScrollState scrollState;
   public final CoroutineScope scope;
   public final UpdateStatus status;
   public final MutableIntState selectedIndex;

   @Override
   public Object invoke(Object first, Object second) {
      // Compose passes the Composer first and the boxed change-flag int second. Arguments of any
      // other type fail with ClassCastException at these casts.
      Composer composer = (Composer)first;
      int changed = ((Integer)second).intValue();
      return AppUpdateModalKt.updateModalBody(this.content, this.focusRequester, this.selectedIndex, this.items, this.enabled, this.scrollState, this.unauthenticated, this.scope, this.status, this.state, composer, changed);
   }

   /**
    * The parameter order here differs from the order updateModalBody takes them in, so a new field
    * has to be wired into both places by name.
    */
   public AppUpdateModalContent(float unauthenticated, ContentSlot content, ScrollState scrollState, MutableIntState selectedIndex, MutableState state, FocusRequester focusRequester, UpdateStatus status, List items, CoroutineScope scope, boolean enabled) {
      this.content = content;
      this.focusRequester = focusRequester;
      this.selectedIndex = selectedIndex;
      this.items = items;
      this.enabled = enabled;
      this.scrollState = scrollState;
      this.unauthenticated = unauthenticated;
      this.scope = scope;
      this.status = status;
      this.state = state;
   }
}
