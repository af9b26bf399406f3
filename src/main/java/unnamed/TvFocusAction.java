/*
 * Packs many one-argument UI callbacks into one Function1 that closes over a single MutableState:
 * the kind byte picks a screen-level function, and invoke passes it the state together with the
 * argument cast to the expected type. The branches cover focus changes, text input and toggles on
 * several screens, plus creating and updating views, and each returns the called function's result
 * unchanged.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusState;
import androidx.media3.ui.PlayerView;

import com.zenvaria.tv.ui.components.YouTubeTrailerModalKt;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;
import com.zenvaria.tv.ui.screens.player.tv.TvSkipIntroButtonKt;
import com.zenvaria.tv.ui.screens.settings.telegram.TelegramSettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreenKt;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import kotlin.jvm.functions.Function1;

public final class TvFocusAction implements Function1 {
    public final byte kind;

    /**
     * Shared by every branch; each called function receives this same state object.
     */
    public final MutableState state;

    public TvFocusAction(MutableState mutableState, byte b) {
        this.kind = b;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Each FocusState branch expects a focus event; passing a String or another type to one
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                return TelegramSettingsScreenKt.onFieldFocusChanged(this.state, (FocusState) obj);
            case 1:
                return TelegramSettingsScreenKt.onButtonFocusChanged(this.state, (FocusState) obj);
            case 2:
                return TelegramSettingsScreenKt.onInputChanged(this.state, (String) obj);
            case 3:
                return TvMusicScreenKt.onItemFocusChanged(this.state, (FocusState) obj);
            case 4:
                return TvMusicScreenKt.onQueryChanged(this.state, (String) obj);
            case 5:
                return TvMusicScreenKt.onHeaderFocusChanged(this.state, (FocusState) obj);
            case 6:
                // The Boolean is unboxed before the call, so a null argument throws
                // NullPointerException here.
                return TvMusicScreenKt.onToggleChanged(this.state, ((Boolean) obj).booleanValue());
            case 7:
                return TvMusicScreenKt.onTextChanged(this.state, (String) obj);
            case 8:
                return TvMusicScreenKt.onValueChanged(this.state, (String) obj);
            case 9:
                return TvMusicScreenKt.onSelectionChanged(this.state, (String) obj);
            case 10:
                return TvScreenKt.onFocusChanged(this.state, (FocusState) obj);
            case 11:
                // Kinds 11 and 12 take the Context first and the state second, the reverse of the
                // other branches.
                return TvScreenKt.createMainView((Context) obj, this.state);
            case 12:
                return TvScreenKt.createAltView((Context) obj, this.state);
            case 13:
                // Kind 13 receives an existing PlayerView rather than a Context.
                return TvScreenKt.updatePlayerView(this.state, (PlayerView) obj);
            case 14:
                return TvSkipIntroButtonKt.onButtonFocusChanged(this.state, (FocusState) obj);
            case 15:
                return WatchlistScreenKt.disposeEffect(this.state, (DisposableEffectScope) obj);
            case 16:
                return WatchlistScreenKt.onItemFocusChanged(this.state, (FocusState) obj);
            case 17:
                return WatchlistScreenKt.onHeaderFocusChanged(this.state, (FocusState) obj);
            case 18:
                return WatchlistScreenKt.onQueryChanged(this.state, (String) obj);
            case 19:
                return WatchlistScreenKt.onButtonFocusChanged(this.state, (FocusState) obj);
            case 20:
                return YouTubeTrailerModalKt.onPlayerViewReady(this.state, (YouTubePlayerView) obj);
            default:
                // Reached for kind 21 and any other value outside 0 to 20.
                return YouTubeTrailerModalKt.onButtonFocusChanged(this.state, (FocusState) obj);
        }
    }
}
