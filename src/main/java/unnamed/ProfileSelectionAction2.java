/*
 * Zero-argument action for the profile selection screen that runs one of fourteen operations on
 * the captured ProfileSelectionActions, picked by the field byte.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.profile.ProfileSelectionActions;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreenKt;

public final class ProfileSelectionAction2 implements ContentSlot {
   public final byte field;
   public final ProfileSelectionActions id;

   @Override
   public Object invoke() {
      // Codes 0 to 12 each select one call. Code 13 and every other value fall through to
      // manageProfiles, so an unknown code manages profiles rather than failing.
      switch(this.field) {
      case 0:
         return ProfileSelectionScreenKt.openAddProfile(this.id);
      case 1:
         return ProfileSelectionScreenKt.openEditProfile(this.id);
      case 2:
         return ProfileSelectionScreenKt.confirmDelete(this.id);
      case 3:
         return ProfileSelectionScreenKt.cancelDelete(this.id);
      case 4:
         return ProfileSelectionScreenKt.unauthenticated(this.id);
      case 5:
         return ProfileSelectionScreenKt.openSettings(this.id);
      case 6:
         return ProfileSelectionScreenKt.closeDialog(this.id);
      case 7:
         return ProfileSelectionScreenKt.selectProfile(this.id);
      case 8:
         return ProfileSelectionScreenKt.dismissError(this.id);
      case 9:
         return ProfileSelectionScreenKt.goBack(this.id);
      case 10:
         return ProfileSelectionScreenKt.openPinEntry(this.id);
      case 11:
         return ProfileSelectionScreenKt.submitPin(this.id);
      case 12:
         return ProfileSelectionScreenKt.cancelPin(this.id);
      default:
         return ProfileSelectionScreenKt.manageProfiles(this.id);
      }
   }

   /**
    * Many controls share one actions object and differ only in this code, so codes must stay in
    * step with the switch.
    */
   public ProfileSelectionAction2(ProfileSelectionActions actions, byte field) {
      this.field = field;
      this.id = actions;
   }
}
