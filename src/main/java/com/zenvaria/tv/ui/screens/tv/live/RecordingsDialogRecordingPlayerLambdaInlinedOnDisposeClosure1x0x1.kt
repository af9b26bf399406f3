package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/** Releases the recording player when its effect leaves the composition. */
class RecordingsDialogRecordingPlayerLambdaInlinedOnDisposeClosure1x0x1(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        // Runs once when the effect leaves composition or its keys change, so the player's decoder
        // and surface are freed with the dialog; the player must not be used afterwards.
        player.release()
    }
}
