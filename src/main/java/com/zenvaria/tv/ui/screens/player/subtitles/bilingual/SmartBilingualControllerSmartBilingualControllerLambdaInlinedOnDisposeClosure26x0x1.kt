/*
 * Runs when the effect is disposed. It resets the bridge's shared track list to empty and its
 * status to null, so observers no longer see stale tracks.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import androidx.compose.runtime.DisposableEffectResult

class SmartBilingualControllerSmartBilingualControllerLambdaInlinedOnDisposeClosure26x0x1 : DisposableEffectResult {
    override fun dispose() {
        BilingualPlayerBridge.tracks.value = emptyList()
        BilingualPlayerBridge.status.value = null
    }
}
