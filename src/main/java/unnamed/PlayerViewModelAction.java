/*
 * Packs many one-argument callbacks for the player screen into one Function1: the kind byte picks
 * a function, and invoke passes it the owning PlayerViewModel together with the argument cast to
 * that function's parameter type. Kinds 0 to 14 go to top-level PlayerScreenKt functions and 15 to
 * 18 to static PlayerViewModel functions, and whatever they return is returned unchanged.
 */
package unnamed;

import androidx.compose.runtime.DisposableEffectScope;

import com.zenvaria.tv.data.model.Subtitle;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerViewModel;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class PlayerViewModelAction implements Function1 {
    /**
     * Fixed per instance; any value outside 0 to 18 falls to the list branch.
     */
    public final byte kind;

    public final PlayerViewModel owner;

    public PlayerViewModelAction(PlayerViewModel playerViewModel, byte b) {
        this.kind = b;
        this.owner = playerViewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte b = this.kind;
        PlayerViewModel playerViewModel = this.owner;
        // The argument must match the type the kind expects, for example a Subtitle for kind 0 or
        // a Boolean for kind 1, or the cast throws ClassCastException.
        switch (b) {
            case 0:
                return PlayerScreenKt.contentSubtitleSelect(playerViewModel, (Subtitle) obj);
            case 1:
                return PlayerScreenKt.onToggleAction(playerViewModel, (Boolean) obj);
            case 2:
                return PlayerScreenKt.applyPlayState(playerViewModel, (Boolean) obj);
            case 3:
                return PlayerScreenKt.setControlsVisible(playerViewModel, (Boolean) obj);
            case 4:
                return PlayerScreenKt.setSubtitleOverride(playerViewModel, (Boolean) obj);
            case 5:
                return PlayerScreenKt.contentModelEffect(playerViewModel, (Integer) obj);
            case 6:
                return PlayerScreenKt.buildPlayerItem(playerViewModel, (String) obj);
            case 7:
                return PlayerScreenKt.onStringAction(playerViewModel, (String) obj);
            case 8:
                return PlayerScreenKt.setBooleanOption(playerViewModel, (Boolean) obj);
            case 9:
                return PlayerScreenKt.contentToggleEffect(playerViewModel, (Boolean) obj);
            case 10:
                return PlayerScreenKt.modelToggleAction(playerViewModel, (Boolean) obj);
            case 11:
                return PlayerScreenKt.selectPreferredLanguage(playerViewModel, (String) obj);
            case 12:
                return PlayerScreenKt.contentStringAction(playerViewModel, (String) obj);
            case 13:
                return PlayerScreenKt.onFlagAction(playerViewModel, (Boolean) obj);
            case 14:
                // Kind 14 is the only branch that takes a DisposableEffectScope instead of a data
                // value.
                return PlayerScreenKt.playerModelEffect(playerViewModel, (DisposableEffectScope) obj);
            case 15:
                return PlayerViewModel.onBooleanResult(playerViewModel, (Boolean) obj);
            case 16:
                return PlayerViewModel.onChannelResult(playerViewModel, (ChannelItem) obj);
            case 17:
                return PlayerViewModel.onToggleResult(playerViewModel, (Boolean) obj);
            case 18:
                return PlayerViewModel.onDoubleResult(playerViewModel, (Double) obj);
            default:
                // Reached for kind 19 and every other unlisted value, including negative bytes.
                return PlayerViewModel.onListResult(playerViewModel, (List) obj);
        }
    }
}
