/*
 * Holds the arguments of a player button composable so the Compose runtime can call it later as a
 * Function2 of a Composer and a changed Integer. invoke forwards the label, icon, both flags,
 * state, flags and changedFlags, plus both call arguments, to one of two functions chosen by kind.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.tv.TvPlayerOverlaysKt;

import kotlin.jvm.functions.Function2;

public final class PlayerOverlayLambda implements Function2 {
    /**
     * 0 selects PlayerScreenKt.recomposeControlButton, and every other value selects
     * TvPlayerOverlaysKt.recomposeOverlayButton with identical arguments.
     */
    public final byte kind;
    public final String label;
    public final ImageVector icon;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final ContentSlot state;
    public final int flags;
    public final int changedFlags;

    public PlayerOverlayLambda(String label, ImageVector icon, boolean flagOne, boolean flagTwo, ContentSlot state, int flags, int changedFlags, byte kind) {
        this.kind = kind;
        this.label = label;
        this.icon = icon;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.state = state;
        this.flags = flags;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0: {
                Composer composer = (Composer) composerArg;
                // Unboxing throws NullPointerException for a null changedArg and
                // ClassCastException for one that is not an Integer.
                int intValue = (Integer) changedArg;
                Object result = PlayerScreenKt.recomposeControlButton(label, icon, flagOne, flagTwo, state, flags, changedFlags, composer, intValue);
                return result;
            }
            default: {
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Object result = TvPlayerOverlaysKt.recomposeOverlayButton(label, icon, flagOne, flagTwo, state, flags, changedFlags, composer, intValue);
                return result;
            }
        }
    }
}
