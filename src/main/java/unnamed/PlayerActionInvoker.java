/*
 * Binds a callback and a MutableIntState index holder so that one of eight player actions can be
 * produced later. invoke() passes both to the function chosen by the variant byte.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;

import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.tv.ArvioTvPlayerKt;

import kotlin.jvm.functions.Function1;

public final class PlayerActionInvoker implements ContentSlot {
    public final byte variant;
    public final Function1 function;
    public final MutableIntState selectedIndex;

    public PlayerActionInvoker(Function1 function1, MutableIntState mutableIntState, byte kind) {
        this.variant = kind;
        this.function = function1;
        this.selectedIndex = mutableIntState;
    }

    @Override
    public final Object invoke() {
        byte kind = this.variant;
        MutableIntState mutableIntState = this.selectedIndex;
        Function1 function1 = this.function;
        // Variants 0 to 3 call ArvioTvPlayerKt functions and 4 to 6 call PlayerScreenKt. Any value
        // outside 0 to 6 falls through to contentIndexSelect.
        switch (kind) {
            case 0:
                return ArvioTvPlayerKt.selectIndexAction(function1, mutableIntState);
            case 1:
                return ArvioTvPlayerKt.focusIndexAction(function1, mutableIntState);
            case 2:
                return ArvioTvPlayerKt.applyIndexAction(function1, mutableIntState);
            case 3:
                return ArvioTvPlayerKt.confirmIndexAction(function1, mutableIntState);
            case 4:
                return PlayerScreenKt.contentIndexClick(function1, mutableIntState);
            case 5:
                return PlayerScreenKt.onIndexSelected(function1, mutableIntState);
            case 6:
                return PlayerScreenKt.onSelectionChanged(function1, mutableIntState);
            default:
                return PlayerScreenKt.contentIndexSelect(function1, mutableIntState);
        }
    }
}
