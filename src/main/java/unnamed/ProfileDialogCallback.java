/*
 * Boolean change callback for profile dialogs that passes the new value, result callback, shared
 * state and context to a toggle or option handler, chosen by field.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.ui.screens.profile.ProfileDialogsKt;

import kotlin.jvm.functions.Function1;

public final class ProfileDialogCallback implements Function1 {
   public final Context context;
   public final MutableState state;
   public final byte field;
   public final Function1 onResult;

   @Override
   public Object invoke(Object value) {
      // Unboxing throws NullPointerException on a null argument. Field 0 picks the toggle handler
      // and any other value picks the option handler.
      boolean checked = (Boolean) value;
      switch(this.field) {
      case 0:
         return ProfileDialogsKt.onToggleChanged(this.onResult, this.state, this.context, checked);
      default:
         return ProfileDialogsKt.onOptionChanged(this.onResult, this.state, this.context, checked);
      }
   }

   public ProfileDialogCallback(Function1 onResult, MutableState state, Context context, byte field) {
      this.field = field;
      this.onResult = onResult;
      this.state = state;
      this.context = context;
   }
}
