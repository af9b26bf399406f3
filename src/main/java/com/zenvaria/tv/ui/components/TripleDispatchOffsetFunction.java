/*
 * Drag-start callback for three views. It receives the start position as a boxed Offset and passes
 * its packed long value to the handler chosen by variant. Variants 0 and 1 pass a reorder state
 * and the dragged item to dragStartAction or startDrag. Any other value treats both fields as
 * MutableState and calls the stacked deck's onDragStart.
 */
package com.zenvaria.tv.ui.components;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

// Shared lambda body; variant selects the call site it stands for.
public final class TripleDispatchOffsetFunction implements Function1 {
    public final byte variant;
    public final Object state;
    public final Object item;

    public TripleDispatchOffsetFunction(Object state, Object item, byte variant) {
        this.variant = variant;
        this.state = state;
        this.item = item;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p0) {
        switch (this.variant) {
            case 0:
                return DragHandleReorderColumnKt$DragHandleReorderColumn$4$1$handle$1$1.dragStartAction((DragHandleReorderState) this.state, this.item, ((Offset) p0).getPackedValue());
            case 1:
                return DragReorderableListKt$dragReorderItem$1.startDrag((DragReorderState) this.state, this.item, ((Offset) p0).getPackedValue());
            default:
                return StackedMovieDeckKt$StackedMovieDeck$2$4$1.onDragStart((MutableState) this.state, (MutableState) this.item, ((Offset) p0).getPackedValue());
        }
    }
}
