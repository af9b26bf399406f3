/*
 * Player-level side of the same playback check. It sets the shared video flag when the first frame
 * is rendered and turns a player error into a failure result. A CompletableDeferred accepts only
 * its first completion, so an error arriving after the result is already completed is dropped.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred

/**
 * Takes the same references as PlaybackFormatCheckCheckClosure2x1, but in a different constructor
 * order. Only the types keep the output reference and the deferred apart. The two Boolean flags
 * share a type, so swapping videoRendered and audioAdvanced would still compile.
 */
class PlaybackFormatCheckCheckClosure2x2(
    private val videoRendered: AtomicReference<Boolean?>,
    private val audioAdvanced: AtomicReference<Boolean?>,
    private val result: CompletableDeferred<String>,
    private val output: AtomicReference<String?>,
) : Player.Listener {
    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}
    override fun onAudioSessionIdChanged(audioSessionId: Int) {}
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
    override fun onCues(cueGroup: CueGroup) {}
    override fun onCues(cues: List<Cue>) {}
    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}
    override fun onEvents(player: Player, events: Player.Events) {}
    override fun onIsLoadingChanged(isLoading: Boolean) {}
    override fun onIsPlayingChanged(isPlaying: Boolean) {}
    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {}
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onMetadata(metadata: Metadata) {}
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    /**
     * Playback state changes, including reaching the end, do not complete the result here.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {}
    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
    /**
     * Completes the result as a failure carrying the player's numeric code. For example, an error
     * whose errorCode is 3001 gives "failed (code 3001)". If the result is already completed, this
     * call has no effect.
     */
    override fun onPlayerError(error: PlaybackException) {
        result.complete("failed (code ${error.errorCode})")
    }
    /**
     * Only onPlayerError is used. This callback also fires with null when an error is cleared, and
     * that must not undo a recorded failure.
     */
    override fun onPlayerErrorChanged(error: PlaybackException?) {}
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {}

    /**
     * Runs when the first video frame reaches the output, which is the video half of the check.
     */
    override fun onRenderedFirstFrame() {
        videoRendered.set(true)
        // Same call and argument order as the audio listener. It is made after the flag is set so
        // that finishIfReady sees the new value.
        PlaybackFormatCheckCheckClosure2.finishIfReady(videoRendered, audioAdvanced, result, output)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}
    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}
    override fun onSurfaceSizeChanged(width: Int, height: Int) {}
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {}
    override fun onTracksChanged(tracks: Tracks) {}
    override fun onVideoSizeChanged(videoSize: VideoSize) {}
    override fun onVolumeChanged(volume: Float) {}
}
