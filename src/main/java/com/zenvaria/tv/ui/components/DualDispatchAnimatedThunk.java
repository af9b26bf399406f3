/*
 * Zero-argument callback whose three captured objects are held as Object and cast only inside
 * invoke(). Variant 0 treats them as a CoroutineScope, a MutableState and an Animatable and calls
 * the deck's onDragEnd. Any other variant treats them as a HapticFeedback, a Function1 and a
 * SourcePresentation and calls selectSourceWithHaptic.
 */
package com.zenvaria.tv.ui.components;

import androidx.compose.animation.core.Animatable;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.hapticfeedback.HapticFeedback;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

import unnamed.ZeroArgFunction;

// Shared lambda body; variant selects the call site it stands for.
public final class DualDispatchAnimatedThunk implements ZeroArgFunction {
    public final byte variant;
    public final Object value;
    public final Object receiver;
    public final Object handler;

    public DualDispatchAnimatedThunk(Object receiver, Object handler, Object value, byte variant) {
        this.variant = variant;
        this.receiver = receiver;
        this.handler = handler;
        this.value = value;
    }

    @Override // unnamed.ZeroArgFunction
    public final Object invoke() {
        byte variant = this.variant;
        Object value = this.value;
        Object handler = this.handler;
        Object receiver = this.receiver;
        // If the non-null fields don't match the variant, the cast throws ClassCastException here
        // at invoke time, not at construction.
        switch (variant) {
            case 0:
                return StackedMovieDeckKt$StackedMovieDeck$2$4$1.onDragEnd((CoroutineScope) receiver, (MutableState) handler, (Animatable) value);
            default:
                return StreamSelectorKt.selectSourceWithHaptic((HapticFeedback) receiver, (Function1) handler, (SourcePresentation) value);
        }
    }
}
