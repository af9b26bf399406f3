/*
 * Binds a callback and a portal entry to one of ten SettingsScreenKt actions, chosen by variant,
 * so the pair can be run later as a zero-argument function whose invoke returns that action's
 * result.
 */
package unnamed;

import com.zenvaria.tv.data.repository.StalkerPortalEntry;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import kotlin.jvm.functions.Function1;

public final class SettingsEntryAction implements ZeroArgFunction {
   /**
    * Values 0 through 8 pick a named action; 9 and any other byte fall through to
    * refreshPortalEntry.
    */
   public final byte variant;
   public final Function1 callback;
   public final StalkerPortalEntry entry;

   public SettingsEntryAction(final Function1 callback, final StalkerPortalEntry entry, final byte variant) {
      this.variant = variant;
      this.callback = callback;
      this.entry = entry;
   }

   @Override
   public final Object invoke() {
      // The callback and entry are passed unchanged to whichever action is chosen, and the choice
      // is made anew on every invoke call.
      switch (this.variant) {
         case 0:
            return SettingsScreenKt.selectPortalEntry(this.callback, this.entry);
         case 1:
            return SettingsScreenKt.editPortalEntry(this.callback, this.entry);
         case 2:
            return SettingsScreenKt.deletePortalEntry(this.callback, this.entry);
         case 3:
            return SettingsScreenKt.testPortalEntry(this.callback, this.entry);
         case 4:
            return SettingsScreenKt.movePortalEntryUp(this.callback, this.entry);
         case 5:
            return SettingsScreenKt.movePortalEntryDown(this.callback, this.entry);
         case 6:
            return SettingsScreenKt.togglePortalEntry(this.callback, this.entry);
         case 7:
            return SettingsScreenKt.renamePortalEntry(this.callback, this.entry);
         case 8:
            return SettingsScreenKt.connectPortalEntry(this.callback, this.entry);
         default:
            return SettingsScreenKt.refreshPortalEntry(this.callback, this.entry);
      }
   }
}
