/*
 * Captures the arguments of one of two composables, a guide-fix option or a player control button,
 * so they can be invoked later as a Function2 of Composer and changed flags. Both targets take the
 * same parameter list, so only the variant byte decides which one runs. Variant 0 picks the
 * guide-fix option, and any other value picks the control button.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zenvaria.tv.ui.screens.tv.live.GuideFixDialogKt;
import com.zenvaria.tv.ui.screens.tv.live.LivePlayerControlsKt;

import kotlin.jvm.functions.Function2;

public final class LiveTvDialogLambda implements Function2 {
    // Selects which composable this lambda forwards to
    public final byte variant;
    public final ZeroArgFunction onClick;
    public final Modifier modifier;
    public final String primaryText;
    public final String secondaryText;
    public final boolean enabled;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * changedFlags and defaultFlags are stored once and passed unchanged on every call, ahead of
     * the Composer and the invoke-time Integer.
     */
    public LiveTvDialogLambda(String primaryText, String secondaryText, boolean enabled, ZeroArgFunction onClick, Modifier modifier, int changedFlags, int defaultFlags, byte variant) {
        this.variant = variant;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.enabled = enabled;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        switch (this.variant) {
            case 0:
                // first must be a Composer and second a boxed Integer, or the casts throw
                // ClassCastException.
                return GuideFixDialogKt.guideFixOption(this.primaryText, this.secondaryText, this.enabled, this.onClick, this.modifier, this.changedFlags, this.defaultFlags, (Composer) first, ((Integer) second).intValue());
            default:
                return LivePlayerControlsKt.controlButton(this.primaryText, this.secondaryText, this.enabled, this.onClick, this.modifier, this.changedFlags, this.defaultFlags, (Composer) first, ((Integer) second).intValue());
        }
    }
}
