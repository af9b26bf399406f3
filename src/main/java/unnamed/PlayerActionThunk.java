/*
 * Zero-argument callback that pairs a player action with a mutable int state and runs one of five
 * player helpers on them. kinds 0 to 3 pick the helpers named for setting, resetting, incrementing
 * and decrementing the index, and any other value picks the one that keeps it. The helper's result
 * is returned.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;

import com.zenvaria.tv.ui.screens.player.tv.ArvioTvPlayerKt;

public final class PlayerActionThunk implements ZeroArgFunction {
    public final ZeroArgFunction action;
    public final MutableIntState state;
    public final byte kind;

    public PlayerActionThunk(ZeroArgFunction action, MutableIntState state, byte kind) {
        this.kind = kind;
        this.action = action;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        ZeroArgFunction action = this.action;
        MutableIntState state = this.state;
        switch (this.kind) {
            case 0:
                return ArvioTvPlayerKt.runActionAndSetIndex(action, state);
            case 1:
                return ArvioTvPlayerKt.runActionAndResetIndex(action, state);
            case 2:
                return ArvioTvPlayerKt.runActionAndIncrementIndex(action, state);
            case 3:
                return ArvioTvPlayerKt.runActionAndDecrementIndex(action, state);
            default:
                return ArvioTvPlayerKt.runActionAndKeepIndex(action, state);
        }
    }
}
