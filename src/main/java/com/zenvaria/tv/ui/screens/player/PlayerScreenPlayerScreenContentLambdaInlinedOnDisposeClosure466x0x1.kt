/*
 * Calls FrameRateUtils.restoreOriginalMode on the captured activity at disposal; a null activity
 * skips the call, so nothing is restored.
 */
package com.zenvaria.tv.ui.screens.player

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.util.FrameRateUtils

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure466x0x1(
    private val frameRateActivity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        frameRateActivity?.let { FrameRateUtils.restoreOriginalMode(it) }
    }
}
