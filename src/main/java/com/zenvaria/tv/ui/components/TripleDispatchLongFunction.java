/*
 * Frame callback that takes a boxed Long time and picks one of three per-frame handlers by
 * variant. Variant 0 goes to the drag handle reorder column, 1 to the drag reorderable list state,
 * and any other value to the home trailer preview.
 */
package com.zenvaria.tv.ui.components;

import kotlin.jvm.functions.Function1;

// Shared lambda body; variant selects the call site it stands for.
public final class TripleDispatchLongFunction implements Function1 {
    public final byte variant;

    public TripleDispatchLongFunction(byte variant) {
        this.variant = variant;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p0) {
        byte variant = this.variant;
        // The value is unboxed before the switch, so every branch needs p0 to be a non-null Long.
        long longValue = ((Long) p0).longValue();
        switch (variant) {
            case 0:
                return DragHandleReorderColumnKt$DragHandleReorderColumn$2$1.onFrameNanos(longValue);
            case 1:
                return DragReorderableListKt$rememberDragReorderState$1$1.onFrame(longValue);
            default:
                return HomeTrailerPreviewKt$HomeTrailerPreview$5$1.onFrame(longValue);
        }
    }
}
