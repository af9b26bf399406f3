/*
 * Resets the surface's frame-rate preference on disposal, but only when wasAlways is set.
 */
package com.zenvaria.tv.ui.screens.player

import android.os.Build
import android.view.Surface

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure465x0x1(
    private val wasAlways: Boolean,
    private val surface: Surface?,
    private val scope: DisposableEffectScope
) : DisposableEffectResult {
    override fun dispose() {
        // The three-argument setFrameRate overload needs API 31.
        if (wasAlways && Build.VERSION.SDK_INT >= 31) {
            surface?.takeIf { it.isValid }?.let { s ->
                try {
                    // A rate of 0 clears the preference; invalid surfaces are skipped and any
                    // exception is ignored.
                    s.setFrameRate(0f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT, 0)
                } catch (_: Throwable) {
                }
            }
        }
    }
}
