/*
 * Zero-argument callback that holds a focus requester, a callback and a mutable state. When
 * invoked, it passes all three to one of two FullscreenHudKt handlers chosen by kind and returns
 * that handler's result.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.screens.tv.live.FullscreenHudKt;

public final class FullscreenHudAction implements ZeroArgFunction {
    public final byte kind;
    public final FocusRequester requester;
    public final ZeroArgFunction callback;
    public final MutableState state;

    public FullscreenHudAction(FocusRequester focusRequester, ZeroArgFunction callback, MutableState mutableState, byte kind) {
        this.kind = kind;
        this.requester = focusRequester;
        this.callback = callback;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        // Kind 0 runs the action handler; any other byte runs the dismiss handler with the same
        // three values.
        switch (this.kind) {
            case 0:
                return FullscreenHudKt.handleHudAction(this.requester, this.callback, this.state);
            default:
                return FullscreenHudKt.handleHudDismiss(this.requester, this.callback, this.state);
        }
    }
}
