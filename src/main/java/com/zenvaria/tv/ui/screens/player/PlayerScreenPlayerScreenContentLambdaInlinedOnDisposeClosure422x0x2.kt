/*
 * Detaches the audio track listener from the player when the effect is disposed, then rebinds the
 * view model's audio sync player.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure422x0x2(
    private val exoPlayer: ExoPlayer,
    private val audioTrackListener: AudioTrackListener,
    private val viewModel: PlayerViewModel
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(audioTrackListener)
        // The same two named objects are passed on every disposal, independent of any captured
        // state.
        viewModel.bindAudioSyncPlayer(
            PlayerScreenPlayerScreenContentClosure34x1x4x1,
            PlayerScreenPlayerScreenContentClosure34x1x4x2
        )
    }
}
