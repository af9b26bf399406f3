/*
 * Zero-argument callback with two variants. Variant 0 cancels a drag on a DragHandleReorderState
 * for the captured item. Any other variant passes a SourcePresentation to a Function1 selection
 * callback. Both fields are held as Object and cast only in invoke(), and the target's result is
 * returned unchanged.
 */
package com.zenvaria.tv.ui.components;

import kotlin.jvm.functions.Function1;

import unnamed.ZeroArgFunction;

// Shared lambda body; variant selects the call site it stands for.
public final class DualDispatchStateThunk implements ZeroArgFunction {
    public final byte variant;
    public final Object target;
    public final Object item;

    public DualDispatchStateThunk(Object target, Object item, byte variant) {
        this.variant = variant;
        this.target = target;
        this.item = item;
    }

    @Override // unnamed.ZeroArgFunction
    public final Object invoke() {
        byte variant = this.variant;
        Object item = this.item;
        Object target = this.target;
        switch (variant) {
            case 0:
                return DragHandleReorderColumnKt$DragHandleReorderColumn$4$1$handle$1$1.cancelDragAction((DragHandleReorderState) target, item);
            default:
                return StreamSelectorKt.selectSourceCallback((Function1) target, (SourcePresentation) item);
        }
    }
}
