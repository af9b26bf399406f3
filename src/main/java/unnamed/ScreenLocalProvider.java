/*
 * Zero-argument ContentSlot that maps a byte kind to one of thirty branches and returns the result
 * of that branch's static call. The kind is final, so each instance always takes the same branch.
 * Most branches call functions from the app's screens and components. Branches 7, 8, 9 and 27 call
 * Compose library functions, and branch 0 reads a static field instead of calling anything.
 */
package unnamed;

import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.material3.ModalBottomSheet_androidKt;
import androidx.compose.runtime.retain.ManagedRetainedValuesStoreKt;
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner;

import com.zenvaria.tv.MainActivityKt;
import com.zenvaria.tv.ui.components.MediaCardKt;
import com.zenvaria.tv.ui.components.MediaContextMenuKt;
import com.zenvaria.tv.ui.components.MobileAccountMenuKt;
import com.zenvaria.tv.ui.components.MobileTabBar;
import com.zenvaria.tv.ui.screens.login.LoginScreenKt;
import com.zenvaria.tv.ui.screens.music.MusicExtrasKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerControlsKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewOverlayKt;

public final class ScreenLocalProvider implements ContentSlot {
    /**
     * Values 1 to 28 select a named call, 0 yields null, and anything else, including negatives,
     * falls to the default branch.
     */
    public final byte kind;

    public ScreenLocalProvider(byte b) {
        this.kind = b;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Case 0 reads LocalViewModelStoreOwner.a, which initializes that class on first
            // access, then returns null whatever the field holds.
            case 0:
                {
                    // Reads the owner's static instance and supplies no default value.
                    LocalViewModelStoreOwner owner = LocalViewModelStoreOwner.a;
                    return null;
                }
            // Cases 1 to 6 call login-screen and main-activity functions, each returning whatever
            // the callee returns.
            case 1:
                return LoginScreenKt.noopLoginAction();
            case 2:
                return LoginScreenKt.noopLoginDismiss();
            case 3:
                return MainActivityKt.noopMainAction();
            case 4:
                return MainActivityKt.noopMainDismiss();
            case 5:
                return MainActivityKt.noopMainRefresh();
            case 6:
                return MainActivityKt.noopMainSelect();
            // Cases 7, 8, 9 and 27 call library functions with one-letter names; their results are
            // returned as is.
            case 7:
                return ManagedRetainedValuesStoreKt.a();
            case 8:
                return MaterialThemeKt.e();
            case 9:
                return MaterialThemeKt.c();
            // Cases 10 to 26 are grouped by owning class: media card, context menu, account menu,
            // player controls, player panels and tab bar.
            case 10:
                return MediaCardKt.noopMediaCardFocus();
            case 11:
                return MediaCardKt.noopMediaCardAction();
            case 12:
                return MediaCardKt.noopMediaCardClick();
            case 13:
                return MediaCardKt.noopPosterCardClick();
            case 14:
                return MediaContextMenuKt.noopContextMenuDismiss();
            case 15:
                return MobileAccountMenuKt.noopAccountMenuDismiss();
            case 16:
                return MobileAccountMenuKt.noopAccountMenuSelect();
            case 17:
                return MobilePlayerControlsKt.noopControlsAction();
            case 18:
                return MobilePlayerPanelsKt.noopPanelDismiss();
            case 19:
                return MobilePlayerPanelsKt.noopPanelConfirm();
            case 20:
                return MobilePlayerPanelsKt.noopPanelBack();
            case 21:
                return MobilePlayerPanelsKt.noopPanelOpen();
            case 22:
                return MobilePlayerPanelsKt.noopPanelReset();
            case 23:
                return MobilePlayerPanelsKt.noopPanelToggle();
            case 24:
                return MobilePlayerPanelsKt.noopPanelSelect();
            case 25:
                return MobilePlayerPanelsKt.noopPanelClose();
            case 26:
                return MobileTabBar.noopTabSelect();
            case 27:
                return ModalBottomSheet_androidKt.a();
            case 28:
                return MultiviewOverlayKt.noopMultiviewAction();
            // Any kind outside 0 to 28 reaches MusicExtrasKt.emptyQueueAction, so an unexpected
            // kind does not fail but returns that call's result.
            default:
                return MusicExtrasKt.emptyQueueAction();
        }
    }
}
