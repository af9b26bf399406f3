/*
 * Compose restart lambda shared by two source views. It captures a SourcePresentation, its
 * selected and valid flags, an action callback and a dirty mask. Variant 0 calls restartSourceRow
 * again and any other variant calls restartSourceCard. Compose passes a Composer and a boxed
 * Integer change mask on each call, and both are passed after the captured values, so both targets
 * take the same parameter list.
 */
package com.zenvaria.tv.ui.components;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

import unnamed.ZeroArgFunction;

// Shared composable restart lambda; variant selects the call site it stands for.
public final class DualDispatchComposableLambda implements Function2 {
    public final ZeroArgFunction onAction;
    public final boolean selected;
    public final boolean valid;
    /**
     * Captured mask, passed unchanged alongside the per-call changed value.
     */
    public final int dirty;
    public final SourcePresentation presentation;
    public final byte variant;

    public DualDispatchComposableLambda(SourcePresentation presentation, boolean selected, boolean valid, ZeroArgFunction onAction, int dirty, byte variant) {
        this.variant = variant;
        this.presentation = presentation;
        this.selected = selected;
        this.valid = valid;
        this.onAction = onAction;
        this.dirty = dirty;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) p0;
                int changed = ((Integer) p1).intValue();
                return StreamSelectorKt.restartSourceRow(this.presentation, this.selected, this.valid, this.onAction, this.dirty, composer, changed);
            default:
                Composer composer2 = (Composer) p0;
                int changed2 = ((Integer) p1).intValue();
                return StreamSelectorKt.restartSourceCard(this.presentation, this.selected, this.valid, this.onAction, this.dirty, composer2, changed2);
        }
    }
}
