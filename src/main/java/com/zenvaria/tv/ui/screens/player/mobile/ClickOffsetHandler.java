/*
 * Dispatches one-argument callbacks by kind. Kinds 0 and 1 pass a click Offset and a captured
 * ZeroArgFunction to the long-press or tap handler, and any other kind passes a Float and a
 * captured PlayerUiState to volumeRange.
 */
package com.zenvaria.tv.ui.screens.player.mobile;

import androidx.compose.ui.geometry.Offset;

import com.zenvaria.tv.ui.screens.player.PlayerUiState;

import kotlin.jvm.functions.Function1;

import unnamed.ZeroArgFunction;

/** One-argument click and value handlers (one kind each), constructed with their captured value. */
public final class ClickOffsetHandler implements Function1 {
    public final byte kind; public final Object captured;
    /**
     * Unlike the sibling classes, this constructor takes kind first. The value in captured must
     * have the type that the chosen kind casts it to.
     */
    public ClickOffsetHandler(byte kind, Object captured) { this.captured = captured; this.kind = kind; }
    @Override public final Object invoke(Object o) {
        switch (kind) {
            case 0:  return MobilePlayerPanelsKt$CombinedClickableRow$1$1.onLongPressClick((ZeroArgFunction) captured, (Offset) o);
            case 1:  return MobilePlayerPanelsKt$CombinedClickableRow$1$1.onTapClick((ZeroArgFunction) captured, (Offset) o);
            default: return ArvioMobilePlayerKt$ArvioMobilePlayer$27$4$1.volumeRange((PlayerUiState) captured, (Float) o);
        }
    }
}
