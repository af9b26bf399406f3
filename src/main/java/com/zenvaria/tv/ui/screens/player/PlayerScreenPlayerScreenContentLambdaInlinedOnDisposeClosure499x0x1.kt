/*
 * Performs the player screen's final teardown in a fixed order. It flags the player released,
 * discards progress if the idle return coordinator calls for it, and saves a closing progress
 * entry for a checked real source. It then releases the ExoPlayer, closes the IPTV VOD gate and
 * restores stream volume when needed, with the save, release and volume steps each catching their
 * own exceptions so a failure there does not stop later steps.
 */
package com.zenvaria.tv.ui.screens.player

import android.media.AudioManager

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The states are read only inside dispose(), so the values it sees are the latest ones, not those
 * from when the effect started.
 */
internal class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure499x0x1(
    private val playerReleasedAtomic: AtomicBoolean,
    private val viewModel: PlayerViewModel,
    private val scope: DisposableEffectScope,
    private val iptvVodGate: IptvVodStreamGate,
    private val playerReleasedState: MutableState<Boolean>,
    private val nextEpisodeTransitionState: MutableState<Boolean>,
    private val leftForIdleState: MutableState<Boolean>,
    private val latestUiState: State<PlayerUiState>,
    private val loadedSource: MutableState<Any?>,
    private val placeholderCheckedSource: MutableState<Any?>,
    private val args: PlayerScreenArgs,
    private val duration: MutableLongState,
    private val currentSourceIsLive: MutableState<Boolean>,
    private val hasPlaybackStarted: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val isMutedState: MutableState<Boolean>,
    private val currentVolumeState: MutableIntState,
    private val volumeBeforeMuteState: MutableIntState,
    private val audioManager: AudioManager
) : DisposableEffectResult {
    override fun dispose() {
        // Both flags are set before any other step, so they already read released while the
        // ExoPlayer is still being released below.
        playerReleasedAtomic.set(true)
        playerReleasedState.value = true
        if (viewModel.idleReturnCoordinator.shouldDiscardPlayer || viewModel.idleReturnCoordinator.isIdle) {
            viewModel.discardProgressForIdle()
        }
        // The closing save is skipped during a next-episode transition, after leaving for idle, or
        // when playingCheckedRealSource rejects the source.
        if (
            !nextEpisodeTransitionState.value &&
            !leftForIdleState.value &&
            playingCheckedRealSource(
                latestUiState = latestUiState,
                loadedSource = loadedSource,
                placeholderCheckedSource = placeholderCheckedSource,
                args = args,
                duration = duration,
                currentSourceIsLive = currentSourceIsLive,
                hasPlaybackStarted = hasPlaybackStarted
            )
        ) {
            try {
                if (exoPlayer.isCurrentMediaItemLive) {
                    viewModel.onLivePlaybackDetected()
                }
                val currentPosition = exoPlayer.currentPosition
                val finalDuration = playbackTrackingDurationMs(
                    durationMs = exoPlayer.duration,
                    liveTimeline = exoPlayer.isCurrentMediaItemLive,
                    matchedIptvVod = matchedIptvVodPlayback(args, latestUiState)
                )
                // Example: position 30000 of duration 120000 gives 25; a position past the end
                // clamps to 100, and a duration of 0 or less gives 0 without dividing.
                val progressPercent = if (finalDuration > 0L) {
                    ((currentPosition.toDouble() / finalDuration.toDouble()) * 100).toInt().coerceIn(0, 100)
                } else {
                    0
                }
                // isPlaying and closing are always passed as true here, whatever the player's
                // actual state.
                viewModel.saveProgress(
                    position = currentPosition,
                    duration = finalDuration,
                    progressPercent = progressPercent,
                    force = false,
                    playbackState = exoPlayer.playbackState,
                    isPlaying = true,
                    closing = true
                )
            } catch (_: Throwable) {
            }
        }
        try {
            exoPlayer.release()
        } catch (_: Throwable) {
        }
        // This call is not inside a try, so an exception from it skips the volume restore below.
        iptvVodGate.close()
        // Leave the stream audible again if playback ended muted or at zero volume
        if (isMutedState.value || currentVolumeState.intValue == 0) {
            // Example: a volumeBeforeMute of 7 restores 7; a saved 0 restores the fallback of 1.
            val fallbackVolume = 1
            val volumeBeforeMute = volumeBeforeMuteState.intValue
            val restoreTarget = if (volumeBeforeMute >= fallbackVolume) volumeBeforeMute else fallbackVolume
            try {
                // Flags of 0 change the volume without showing the volume UI or playing a sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, restoreTarget, 0)
            } catch (_: Throwable) {}
        }
    }
}
