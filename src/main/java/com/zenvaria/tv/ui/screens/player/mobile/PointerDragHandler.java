/*
 * Forwards a Float drag amount, plus the captured handler and pointer scope, to swipeSeekMove in
 * one of two player scopes chosen by kind.
 */
package com.zenvaria.tv.ui.screens.player.mobile;

import androidx.compose.ui.input.pointer.PointerInputScope;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** {@code (Float) -> Object} pointer handlers (one kind each), constructed with their captured function and scope. */
public final class PointerDragHandler implements Function1 {
    public final byte kind; public final Function2 handler;
    public final PointerInputScope scope;
    public PointerDragHandler(Function2 handler, PointerInputScope scope, byte kind) { this.handler = handler; this.scope = scope; this.kind = kind; }
    @Override public final Object invoke(Object f) {
        // Unboxing happens before dispatch, so a null or non-Float argument fails here whatever
        // the kind.
        float value = (Float) f;
        switch (kind) {
            case 0:  return ArvioMobilePlayerKt$ArvioMobilePlayer$27$3$1.swipeSeekMove(handler, scope, value);
            // Any kind other than 0 uses the $27$4$1 scope.
            default: return ArvioMobilePlayerKt$ArvioMobilePlayer$27$4$1.swipeSeekMove(handler, scope, value);
        }
    }
}
