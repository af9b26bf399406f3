/*
 * Two-argument pointer callback that routes by variant and uses one captured state. Variant 0
 * reads both arguments as Float and calls setSlideOffset on a MutableFloatState. Every other
 * variant reads a PointerInputChange and a boxed Offset and passes the Offset's packed value on.
 * Variant 1 calls dragAction for the drag handle column, and any other value calls drag for the
 * reorderable list.
 */
package com.zenvaria.tv.ui.components;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;

import kotlin.jvm.functions.Function2;

// Shared lambda body; variant selects the call site it stands for.
public final class TripleDispatchPointerFunction implements Function2 {
    public final byte variant;
    public final Object state;

    public TripleDispatchPointerFunction(byte variant, Object state) {
        this.variant = variant;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        byte variant = this.variant;
        Object state = this.state;
        switch (variant) {
            case 0:
                // Here p0 and p1 are both Floats, not a pointer change and an offset as in the
                // other branches.
                return DragHandleReorderColumnKt$DragHandleReorderColumn$4$1$2$1$1.setSlideOffset((MutableFloatState) state, ((Float) p0).floatValue(), ((Float) p1).floatValue());
            case 1:
                return DragHandleReorderColumnKt$DragHandleReorderColumn$4$1$handle$1$1.dragAction((DragHandleReorderState) state, (PointerInputChange) p0, ((Offset) p1).getPackedValue());
            default:
                return DragReorderableListKt$dragReorderItem$1.drag((DragReorderState) state, (PointerInputChange) p0, ((Offset) p1).getPackedValue());
        }
    }
}
