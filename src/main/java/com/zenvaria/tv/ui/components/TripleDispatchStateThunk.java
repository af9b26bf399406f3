/*
 * Zero-argument callback that ends a drag on a captured reorder state. Variant 0 calls stopDrag
 * and variant 1 calls cancelDrag on a DragReorderState. Any other value calls dragStopAction on a
 * DragHandleReorderState. The state is cast only in invoke(), so its type must match the variant
 * chosen at construction.
 */
package com.zenvaria.tv.ui.components;

import unnamed.ZeroArgFunction;

// Shared lambda body; variant selects the call site it stands for.
public final class TripleDispatchStateThunk implements ZeroArgFunction {
    public final byte variant;
    public final Object state;

    public TripleDispatchStateThunk(byte variant, Object state) {
        this.variant = variant;
        this.state = state;
    }

    @Override // unnamed.ZeroArgFunction
    public final Object invoke() {
        byte variant = this.variant;
        Object state = this.state;
        switch (variant) {
            case 0:
                return DragReorderableListKt$dragReorderItem$1.stopDrag((DragReorderState) state);
            case 1:
                return DragReorderableListKt$dragReorderItem$1.cancelDrag((DragReorderState) state);
            default:
                return DragHandleReorderColumnKt$DragHandleReorderColumn$4$1$handle$1$1.dragStopAction((DragHandleReorderState) state);
        }
    }
}
