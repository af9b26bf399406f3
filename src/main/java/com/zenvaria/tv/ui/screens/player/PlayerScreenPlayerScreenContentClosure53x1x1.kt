/*
 * Handles requested frame rates for playback. For each positive rate it clears the Surface hint,
 * asks FrameRateUtils to switch the display mode for the activity, and tells the compatibility
 * session. If the switch was not matched, it sets a fixed-source hint on the Surface instead.
 * Surface calls only run on API 31 (S) and above, where the three-argument setFrameRate is
 * available.
 */
package com.zenvaria.tv.ui.screens.player

import android.app.Activity
import android.os.Build
import android.view.Surface
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.util.FrameRateUtils
import kotlinx.coroutines.CoroutineScope

// Asks for a refresh-rate switch and waits for it. When no switch was matched,
// the Surface still gets a frame-rate hint.
internal class PlayerScreenPlayerScreenContentClosure53x1x1(
    private val targetActivity: Activity,
    private val compatibility: PlaybackCompatibility.Session,
    private val playerReleased: MutableState<Boolean>,
    private val frameRateSurface: MutableState<Surface?>,
    private val launchedEffectScope: CoroutineScope,
) : suspend (Float) -> Unit {
    override suspend fun invoke(frameRate: Float) {
        // !(frameRate > 0f) skips zero, negative rates and NaN, since any comparison with NaN is
        // false.
        if (playerReleased.value || !(frameRate > 0f)) return
        // Clear any lingering Surface frame-rate hint first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // runCatching keeps a failing setFrameRate call from throwing out of this function.
            runCatching {
                frameRateSurface.value?.takeIf { it.isValid }?.setFrameRate(
                    0f,
                    Surface.FRAME_RATE_COMPATIBILITY_DEFAULT,
                    Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS,
                )
            }
        }
        // Only a false result leads to the Surface fallback below.
        val matched =
            FrameRateUtils.matchFrameRateAndWait(
                targetActivity,
                frameRate,
            )
        compatibility.onFrameRateRequest(frameRate)
        // playerReleased is checked again because the player can be released while
        // matchFrameRateAndWait is suspended.
        if (!matched && !playerReleased.value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            runCatching {
                frameRateSurface.value?.takeIf { it.isValid }?.setFrameRate(
                    frameRate,
                    Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE,
                    Surface.CHANGE_FRAME_RATE_ALWAYS,
                )
            }
        }
    }
}
