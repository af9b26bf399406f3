/*
 * Reads a captured MutableFloatState through a zero-argument function: as a brightness level for
 * kind 0, and as a volume level for any other kind.
 */
package com.zenvaria.tv.ui.screens.player.mobile;

import androidx.compose.runtime.MutableFloatState;

import unnamed.ZeroArgFunction;

/** {@code () -> Float} getters for a {@code MutableFloatState} (one kind each). */
public final class FloatStateGetter implements ZeroArgFunction {
    public final byte kind; public final MutableFloatState state;
    public FloatStateGetter(MutableFloatState state, byte kind) { this.state = state; this.kind = kind; }
    @Override public final Object invoke() {
        switch (kind) {
            case 0:  return ArvioMobilePlayerKt$ArvioMobilePlayer$27$3$1.getBrightnessLevel(state);
            // Every non-zero kind reaches getVolumeLevel in the $27$4$1 scope.
            default: return ArvioMobilePlayerKt$ArvioMobilePlayer$27$4$1.getVolumeLevel(state);
        }
    }
}
