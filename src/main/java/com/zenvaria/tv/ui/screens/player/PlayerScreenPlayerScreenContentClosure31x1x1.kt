/*
 * Wraps a seek-preview warm-up as a suspending function whose scope argument is unused.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.media3.exoplayer.ExoPlayer

import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrameProvider

import kotlinx.coroutines.CoroutineScope

internal class PlayerScreenPlayerScreenContentClosure31x1x1(
    private val seekPreviewProvider: SeekPreviewFrameProvider,
    private val exoPlayer: ExoPlayer,
    private val buffered: Long,
    private val minimumPreviewBufferMs: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The player position is read when the function runs. The buffered amount and the minimum
        // preview buffer are fixed at construction.
        seekPreviewProvider.warmPlayback(exoPlayer.currentPosition, buffered, minimumPreviewBufferMs)
    }
}
