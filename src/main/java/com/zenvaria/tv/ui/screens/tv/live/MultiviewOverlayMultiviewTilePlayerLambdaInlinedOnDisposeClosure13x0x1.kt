/*
 * Removes the tile's player listener on dispose, so playback errors and state changes stop
 * updating that tile's status and channel.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class MultiviewOverlayMultiviewTilePlayerLambdaInlinedOnDisposeClosure13x0x1(
    private val player: ExoPlayer,
    private val listener: MultiviewOverlayMultiviewTilePlayerListenerClosure3x1x1,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
