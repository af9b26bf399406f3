/*
 * Detaches the given listener from the given player when the Compose effect that produced this
 * result is disposed, ending its callbacks.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class NetflixHomeNetflixChannelPreviewLambdaInlinedOnDisposeClosure5x0x1(
    private val player: ExoPlayer,
    private val listener: NetflixHomeNetflixChannelPreviewListenerClosure1x1x1
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
