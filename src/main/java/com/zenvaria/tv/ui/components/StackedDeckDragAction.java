/*
 * Two-argument drag callback for the stacked deck. Each call unboxes the Float drag delta and
 * passes it, with the PointerInputChange, to onDragChange. It also passes the captured offset
 * animation, the touch slop in pixels and the coroutine scope.
 */
package com.zenvaria.tv.ui.components;

import androidx.compose.animation.core.Animatable;
import androidx.compose.ui.input.pointer.PointerInputChange;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class StackedDeckDragAction implements Function2 {
    public final Animatable dragOffset;
    public final float slopPx;
    public final CoroutineScope scope;

    public StackedDeckDragAction(CoroutineScope scope, Animatable dragOffset, float slopPx) {
        this.dragOffset = dragOffset;
        this.slopPx = slopPx;
        this.scope = scope;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        // p1 must be a non-null Float, or the unboxing throws NullPointerException.
        float delta = ((Float) p1).floatValue();
        return StackedMovieDeckKt$StackedMovieDeck$2$4$1.onDragChange(this.dragOffset, this.slopPx, this.scope, (PointerInputChange) p0, delta);
    }
}
