/*
 * Pairs one MutableState with a kind code so that a single class can serve as a no-argument
 * callback for many screens. When invoked, it dispatches on kind to one helper in the app's UI
 * code, passes it the state, and returns that helper's result. The kind fixed at construction
 * decides the action for the object's whole life.
 */
package unnamed;

import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.MainActivityKt;
import com.zenvaria.tv.ui.components.MobileAccountMenuKt;
import com.zenvaria.tv.ui.components.MobileHomeHeroStyleKt;
import com.zenvaria.tv.ui.screens.login.LoginScreenKt;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerControlsKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.settings.MobileConnectionFormKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;

public final class StateActionSupplier implements ZeroArgFunction {
    /**
     * Codes 0 to 28 each select a specific helper, and 29 and any other value fall to the default
     * branch.
     */
    public final byte kind;
    public final MutableState state;

    /**
     * kind is the last argument, and this same state instance is handed to whichever helper kind
     * selects.
     */
    public StateActionSupplier(MutableState state, byte kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Codes 0 through 12 all call LiveTvScreenKt helpers, mostly as close/open or
            // hide/show pairs with the closing action on the lower code. For example, 0 closes the
            // guide and 1 opens it, while 4 is a single toggle.
            case 0:
                return LiveTvScreenKt.closeGuide(this.state);
            case 1:
                return LiveTvScreenKt.openGuide(this.state);
            case 2:
                return LiveTvScreenKt.hideChannelInfo(this.state);
            case 3:
                return LiveTvScreenKt.showChannelInfo(this.state);
            case 4:
                return LiveTvScreenKt.toggleFavorites(this.state);
            case 5:
                return LiveTvScreenKt.closeSearch(this.state);
            case 6:
                return LiveTvScreenKt.openSearch(this.state);
            case 7:
                return LiveTvScreenKt.dismissCategoryPicker(this.state);
            case 8:
                return LiveTvScreenKt.showCategoryPicker(this.state);
            case 9:
                return LiveTvScreenKt.hideControls(this.state);
            case 10:
                return LiveTvScreenKt.showControls(this.state);
            case 11:
                return LiveTvScreenKt.closeSettingsPanel(this.state);
            case 12:
                return LiveTvScreenKt.openSettingsPanel(this.state);
            // Codes 13 to 16 go to the login screen helper and the main activity dismiss helpers.
            case 13:
                return LoginScreenKt.togglePasswordVisibility(this.state);
            case 14:
                return MainActivityKt.dismissUpdateDialog(this.state);
            case 15:
                return MainActivityKt.dismissProfilePicker(this.state);
            case 16:
                return MainActivityKt.dismissExitDialog(this.state);
            // Codes 17 to 24 call mobile component and settings helpers. Here 17 opens and 18
            // closes the account sheet, the reverse of the live TV ordering.
            case 17:
                return MobileAccountMenuKt.openSheet(this.state);
            case 18:
                return MobileAccountMenuKt.closeSheet(this.state);
            case 19:
                return MobileConnectionFormKt.toggleRevealState(this.state);
            case 20:
                return MobileConnectionFormKt.toggleSecretReveal(this.state);
            case 21:
                return MobileHomeHeroStyleKt.hideHeroStyleDialog(this.state);
            case 22:
                return MobileHomeHeroStyleKt.showHeroStyleDialog(this.state);
            case 23:
                return MobileHomeHeroStyleKt.dismissHeroStyleDialog(this.state);
            case 24:
                return MobilePlayerControlsKt.toggleControlsLock(this.state);
            // Codes 25 to 28, plus the default, reach the player panel helpers and the music
            // screen helpers.
            case 25:
                return MobilePlayerPanelsKt.closeAudioPanel(this.state);
            case 26:
                return MobilePlayerPanelsKt.closeSubtitlePanel(this.state);
            case 27:
                return MusicScreenKt.trackRowMenu(this.state);
            case 28:
                return MusicScreenKt.closeTrackMenu(this.state);
            // This branch handles 29 and any unlisted kind, such as a negative byte, so an
            // unexpected code still calls myMusicView instead of failing.
            default:
                return MusicScreenKt.myMusicView(this.state);
        }
    }
}
