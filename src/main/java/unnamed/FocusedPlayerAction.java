/*
 * A zero-argument callback that captures the player UI state and a focus requester. Invoking it
 * passes both to one of two focus helpers, chosen by the byte id, and returns that helper's
 * result.
 */
package unnamed;

import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerUiState;
import com.zenvaria.tv.ui.screens.player.tv.TvPlayerControlsKt;

public final class FocusedPlayerAction implements ZeroArgFunction {
    public final byte classId;
    public final PlayerUiState state;
    public final FocusRequester focusRequester;

    public FocusedPlayerAction(PlayerUiState playerUiState, FocusRequester focusRequester, byte b) {
        this.classId = b;
        this.state = playerUiState;
        this.focusRequester = focusRequester;
    }

    @Override
    public final Object invoke() {
        // Id 0 requests focus for the controls. Every other id, not only 1, goes to the
        // skip-active check.
        switch (this.classId) {
            case 0:
                return PlayerScreenKt.requestControlsFocus(this.state, this.focusRequester);
            default:
                return TvPlayerControlsKt.requestFocusIfSkipActive(this.state, this.focusRequester);
        }
    }
}
