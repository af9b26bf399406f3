/*
 * Top-bar composable lambda that renders either clock content or profile content, chosen by the
 * constructor that built it. Both use the same captured modifier, profile and two ints.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.ui.components.TopBarClockKt;

import kotlin.jvm.functions.Function2;

public final class TopBarClockComposable implements Function2 {
   public final Modifier getInstance;
   public final Profile profile;
   public final byte field;
   public final int unauthenticated;
   public final int accessDecision;

   /**
    * The modifier-first constructor sets field 0, which selects the clock content.
    */
   public TopBarClockComposable(Modifier modifier, Profile profile, int unauthenticated, int accessDecision) {
      this.field = 0;
      this.getInstance = modifier;
      this.profile = profile;
      this.unauthenticated = unauthenticated;
      this.accessDecision = accessDecision;
   }

   @Override
   public Object invoke(Object first, Object second) {
      Composer composer;
      int changed;
      switch(this.field) {
      case 0:
         composer = (Composer)first;
         changed = ((Integer)second).intValue();
         return TopBarClockKt.topBarClockContent(this.getInstance, this.profile, this.unauthenticated, this.accessDecision, composer, changed);
      // Any field other than 0 renders the profile content. Both branches read the Composer and
      // change flags the same way.
      default:
         composer = (Composer)first;
         changed = ((Integer)second).intValue();
         return TopBarClockKt.topBarProfileContent(this.getInstance, this.profile, this.unauthenticated, this.accessDecision, composer, changed);
      }
   }

   /**
    * The profile-first constructor, told apart only by parameter order, sets field 1.
    */
   public TopBarClockComposable(Profile profile, Modifier modifier, int unauthenticated, int accessDecision) {
      this.field = 1;
      this.profile = profile;
      this.getInstance = modifier;
      this.unauthenticated = unauthenticated;
      this.accessDecision = accessDecision;
   }
}
