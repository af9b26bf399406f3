/*
 * Delayed retry for the player's error path. After 650 ms it reloads the ExoPlayer, but only if
 * the player is unreleased, playback never started and a stream URL is selected.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicBoolean

/** After a short delay, restarts the player if playback has not started yet. */
internal class PlayerScreenPlayerScreenContentExoPlayerOnPlayerErrorClosure1x2x3x4(
    private val playerReleasedAtomic: AtomicBoolean,
    private val hasPlaybackStarted: MutableState<Boolean>,
    private val latestUiState: State<PlayerUiState>,
    private val player: ExoPlayer,
    private val wasPlaying: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(650)
        // The atomic flag keeps the retry from touching a player that was released during the
        // delay.
        if (!playerReleasedAtomic.get()) {
            val currentHasStarted = hasPlaybackStarted.value
            // If playback already began or no URL is chosen, nothing is done.
            if (!currentHasStarted && latestUiState.value.selectedStreamUrl != null) {
                try {
                    // Stop then prepare reloads the current media. Any throw from these calls is
                    // discarded.
                    player.stop()
                    player.prepare()
                    // Restores the earlier play state, so with wasPlaying false the player stays
                    // paused after preparing.
                    player.playWhenReady = wasPlaying
                } catch (_: Throwable) {
                }
            }
        }
    }
}
