/*
 * Zero-argument ContentSlot that forwards five captured values, a long state, two states, an int
 * state and a FocusRequester, to one of two LiveTvScreenKt functions and returns that function's
 * result. The final kind byte fixes which function is called, so an instance always calls the same
 * one.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;

public final class LiveTvFocusAction implements ContentSlot {
    public final byte kind;
    public final MutableLongState offsetState;
    public final MutableState selectedState;
    public final MutableState expandedState;
    public final MutableIntState indexState;
    public final FocusRequester focusRequester;

    /**
     * The kind byte is the last parameter, and the state holders and requester are stored by
     * reference, not copied.
     */
    public LiveTvFocusAction(MutableLongState mutableLongState, MutableState mutableState, MutableState mutableState2, MutableIntState mutableIntState, FocusRequester focusRequester, byte b) {
        this.kind = b;
        this.offsetState = mutableLongState;
        this.selectedState = mutableState;
        this.expandedState = mutableState2;
        this.indexState = mutableIntState;
        this.focusRequester = focusRequester;
    }

    @Override
    public final Object invoke() {
        byte b = this.kind;
        MutableIntState mutableIntState = this.indexState;
        FocusRequester focusRequester = this.focusRequester;
        MutableLongState mutableLongState = this.offsetState;
        MutableState mutableState = this.selectedState;
        MutableState mutableState2 = this.expandedState;
        // Kind 0 calls focusChannelList; every other value, including negatives, calls
        // focusChannelGuide, with the same arguments in the same order.
        switch (b) {
            case 0:
                return LiveTvScreenKt.focusChannelList(mutableLongState, mutableState, mutableState2, mutableIntState, focusRequester);
            default:
                return LiveTvScreenKt.focusChannelGuide(mutableLongState, mutableState, mutableState2, mutableIntState, focusRequester);
        }
    }
}
