/*
 * Removes the player listener from the ExoPlayer on disposal, so playback events stop reaching it
 * once the effect ends.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure435x0x1(
    private val exoPlayer: ExoPlayer,
    private val listener: PlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
