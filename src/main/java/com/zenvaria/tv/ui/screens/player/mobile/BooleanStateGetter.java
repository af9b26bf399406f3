/*
 * Routes zero-argument calls over one captured MutableState to a speed-hold lock check or reset,
 * in one of two player scopes chosen by kind.
 */
package com.zenvaria.tv.ui.screens.player.mobile;

import androidx.compose.runtime.MutableState;

import unnamed.ZeroArgFunction;

/** {@code () -> Object} lambdas over a {@code MutableState} (one kind each). */
public final class BooleanStateGetter implements ZeroArgFunction {
    public final byte kind; public final MutableState state;
    public BooleanStateGetter(MutableState state, byte kind) { this.state = state; this.kind = kind; }
    /**
     * Kinds 0 and 1 use the $27$3$1 scope, and 2 and above use the $27$4$1 scope. Kinds 0 and 2
     * read the lock, while 1 and every value above 2 reset it.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0:  return ArvioMobilePlayerKt$ArvioMobilePlayer$27$3$1.isSpeedHoldLocked(state);
            case 1:  return ArvioMobilePlayerKt$ArvioMobilePlayer$27$3$1.resetSpeedHoldLock(state);
            case 2:  return ArvioMobilePlayerKt$ArvioMobilePlayer$27$4$1.isSpeedHoldLocked(state);
            default: return ArvioMobilePlayerKt$ArvioMobilePlayer$27$4$1.resetSpeedHoldLock(state);
        }
    }
}
