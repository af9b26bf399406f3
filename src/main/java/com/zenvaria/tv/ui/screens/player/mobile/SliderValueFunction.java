/*
 * Passes a slider Float to brightnessRange and captures nothing, so all instances behave
 * identically.
 */
package com.zenvaria.tv.ui.screens.player.mobile;

import kotlin.jvm.functions.Function1;

/** {@code Float -> Object} slider value lambda. */
public final class SliderValueFunction implements Function1 {
    @Override public final Object invoke(Object f) {
        return ArvioMobilePlayerKt$ArvioMobilePlayer$27$3$1.brightnessRange((Float) f);
    }
}
