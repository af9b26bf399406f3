/*
 * Binds a settings view model, a string argument and a flag to one of two settings-screen actions,
 * so the call can be passed as a parameterless slot. Kind 0 selects the first action, and every
 * other kind selects the second.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;

public final class SettingsActionWithArgs implements ContentSlot {
   public final SettingsViewModel viewModel;
   public final String argument;
   public final boolean flag;
   public final byte kind;

   /**
    * All three values are captured when the object is built and passed unchanged on every invoke.
    */
   public SettingsActionWithArgs(SettingsViewModel viewModel, String argument, boolean flag, byte kind) {
      this.kind = kind;
      this.viewModel = viewModel;
      this.argument = argument;
      this.flag = flag;
   }

   @Override
   public Object invoke() {
      switch (this.kind) {
         case 0:
            return SettingsScreenKt.K3(this.viewModel, this.argument, this.flag);
         default:
            return SettingsScreenKt.A9(this.viewModel, this.argument, this.flag);
      }
   }
}
