/*
 * Binds a settings view model to one of thirty settings-screen actions, with the kind byte picking
 * the action when invoke runs. This lets each action be passed as a parameterless slot.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;

public final class SettingsActionInvoker implements ContentSlot {
   public final SettingsViewModel viewModel;
   /**
    * Values 0 to 28 each select their own action; any other value selects the default action.
    */
   public final byte kind;

   public SettingsActionInvoker(SettingsViewModel viewModel, byte kind) {
      this.kind = kind;
      this.viewModel = viewModel;
   }

   @Override
   public Object invoke() {
      // Each case passes only the view model, so the action's result depends on the model's state
      // when invoke runs.
      switch (this.kind) {
         case 0:
            return SettingsScreenKt.Z(this.viewModel);
         case 1:
            return SettingsScreenKt.m1(this.viewModel);
         case 2:
            return SettingsScreenKt.Nc(this.viewModel);
         case 3:
            return SettingsScreenKt.Ce(this.viewModel);
         case 4:
            return SettingsScreenKt.z7(this.viewModel);
         case 5:
            return SettingsScreenKt.C8(this.viewModel);
         case 6:
            return SettingsScreenKt.L1(this.viewModel);
         case 7:
            return SettingsScreenKt.p2(this.viewModel);
         case 8:
            return SettingsScreenKt.xd(this.viewModel);
         case 9:
            return SettingsScreenKt.ad(this.viewModel);
         case 10:
            return SettingsScreenKt.H5(this.viewModel);
         case 11:
            return SettingsScreenKt.R9(this.viewModel);
         case 12:
            return SettingsScreenKt.I4(this.viewModel);
         case 13:
            return SettingsScreenKt.sc(this.viewModel);
         case 14:
            return SettingsScreenKt.S1(this.viewModel);
         case 15:
            return SettingsScreenKt.B6(this.viewModel);
         case 16:
            return SettingsScreenKt.Z5(this.viewModel);
         case 17:
            return SettingsScreenKt.O9(this.viewModel);
         case 18:
            return SettingsScreenKt.J8(this.viewModel);
         case 19:
            return SettingsScreenKt.M8(this.viewModel);
         case 20:
            return SettingsScreenKt.S0(this.viewModel);
         case 21:
            return SettingsScreenKt.Hf(this.viewModel);
         case 22:
            return SettingsScreenKt.wd(this.viewModel);
         case 23:
            return SettingsScreenKt.n8(this.viewModel);
         case 24:
            return SettingsScreenKt.d0(this.viewModel);
         case 25:
            return SettingsScreenKt.q8(this.viewModel);
         case 26:
            return SettingsScreenKt.D0(this.viewModel);
         case 27:
            return SettingsScreenKt.Sh(this.viewModel);
         case 28:
            return SettingsScreenKt.jb(this.viewModel);
         default:
            // Reached for kind 29 and every value outside 0 to 28.
            return SettingsScreenKt.y1(this.viewModel);
      }
   }
}
