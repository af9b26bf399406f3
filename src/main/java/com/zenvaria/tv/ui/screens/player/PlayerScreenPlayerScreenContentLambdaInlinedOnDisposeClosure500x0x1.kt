/*
 * Disables and then releases the loudness enhancer on disposal; a null enhancer skips both calls,
 * and any exception from either call is ignored.
 */
package com.zenvaria.tv.ui.screens.player

import android.media.audiofx.LoudnessEnhancer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure500x0x1(
    private val scope: DisposableEffectScope,
    private val enhancer: LoudnessEnhancer?
) : DisposableEffectResult {
    override fun dispose() {
        try {
            enhancer?.enabled = false
            enhancer?.release()
        } catch (_: Throwable) {
        }
    }
}
