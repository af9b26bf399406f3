/*
 * Detaches the collection-video listener from the player on dispose, so that the listener no
 * longer receives player events.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class HomeScreenHomeScreenLambdaInlinedOnDisposeClosure114x0x2(
    private val player: ExoPlayer,
    private val listener: HomeScreenHomeScreenListenerClosure32x1x1
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
