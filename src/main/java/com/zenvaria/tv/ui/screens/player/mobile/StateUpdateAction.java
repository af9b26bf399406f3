/*
 * Runs drag-end handling over a captured MutableState and MutableIntState, in one of two player
 * scopes chosen by kind.
 */
package com.zenvaria.tv.ui.screens.player.mobile;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import unnamed.ZeroArgFunction;

/** {@code () -> Object} lambdas over a {@code MutableState} and a {@code MutableIntState} (one kind each). */
public final class StateUpdateAction implements ZeroArgFunction {
    public final byte kind; public final MutableState state;
    public final MutableIntState intState;
    /**
     * The constructor takes state before intState, but onDragEnd receives them in the reverse
     * order, intState first.
     */
    public StateUpdateAction(MutableState state, MutableIntState intState, byte kind) { this.state = state; this.intState = intState; this.kind = kind; }
    @Override public final Object invoke() {
        switch (kind) {
            case 0:  return ArvioMobilePlayerKt$ArvioMobilePlayer$27$3$1.onDragEnd(intState, state);
            // Any kind other than 0 goes to the $27$4$1 scope.
            default: return ArvioMobilePlayerKt$ArvioMobilePlayer$27$4$1.onDragEnd(intState, state);
        }
    }
}
