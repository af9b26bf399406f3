/*
 * Watches the player's analytics stream for two audio facts during the playback check: how the
 * audio track was configured, and whether audio playout actually started moving. Its four
 * references are shared with the Player.Listener in PlaybackFormatCheckCheckClosure2x2. That
 * listener sets the video flag and can complete the result with a failure. This one sets the audio
 * flag and the output description. After setting its own flag, each listener calls
 * PlaybackFormatCheckCheckClosure2.finishIfReady with the same four references, so the decision is
 * made in one place whichever signal arrives last.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred

/**
 * Analytics side of the playback check: records the configured audio output once the
 * audio track is initialized, and marks audio as alive once its playout position starts
 * advancing.
 */

class PlaybackFormatCheckCheckClosure2x1(
    private val output: AtomicReference<String?>,
    private val audioAdvanced: AtomicReference<Boolean?>,
    private val videoRendered: AtomicReference<Boolean?>,
    private val result: CompletableDeferred<String>,
) : AnalyticsListener {
    /**
     * Audio attribute changes say nothing about whether sound reached the output, so they are
     * ignored.
     */
    override fun onAudioAttributesChanged(eventTime: AnalyticsListener.EventTime, audioAttributes: AudioAttributes) {}
    /**
     * Codec errors are not turned into a result here. Within these two listeners the only failure
     * path is onPlayerError in PlaybackFormatCheckCheckClosure2x2, so an error has to reach the
     * player to fail the check from this code.
     */
    override fun onAudioCodecError(eventTime: AnalyticsListener.EventTime, audioCodecError: Exception) {}
    /**
     * A decoder being initialized shows only that a decoder exists, not that audio was played, so
     * it is not used as the audio signal.
     */
    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {}

    /**
     * The shorter overload of the same callback is ignored too, so neither form of the event can
     * set the audio flag.
     */
    override fun onAudioDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializedTimestampMs: Long) {}

    override fun onAudioDecoderReleased(eventTime: AnalyticsListener.EventTime, decoderName: String) {}
    override fun onAudioDisabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {}
    override fun onAudioEnabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {}
    /**
     * Input formats are not recorded. The output description comes only from the configured audio
     * track, which can differ from the input, for example when the audio is decoded to PCM.
     */
    override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {}
    /**
     * Audio counts as alive only once the sink reports its playout position moving, which happens
     * after the track and decoder are set up. playoutStartSystemTimeMs is not used.
     */
    override fun onAudioPositionAdvancing(eventTime: AnalyticsListener.EventTime, playoutStartSystemTimeMs: Long) {
        // The flag is only ever set to true in this class and never reset, so repeated calls leave
        // it as it is.
        audioAdvanced.set(true)
        // The references are passed in finishIfReady's order (video, audio, result, output), not
        // in this constructor's order. The video listener makes the same call after setting its
        // own flag, so whichever of the two calls comes last sees both flags set.
        PlaybackFormatCheckCheckClosure2.finishIfReady(videoRendered, audioAdvanced, result, output)
    }

    override fun onAudioSessionIdChanged(eventTime: AnalyticsListener.EventTime, audioSessionId: Int) {}
    /**
     * Sink errors, like codec errors, do not complete the result from this class.
     */
    override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, audioSinkError: Exception) {}
    /**
     * Runs when the audio track is created. The description is kept for the result but does not by
     * itself count as audio output.
     */
    override fun onAudioTrackInitialized(eventTime: AnalyticsListener.EventTime, audioTrackConfig: AudioSink.AudioTrackConfig) {
        // Overwrites any earlier value, so if the track is configured again the last configuration
        // wins. For example, a 5.1 E-AC-3 passthrough track at 48000 Hz, whose channel mask has
        // six bits set, is stored as "E-AC-3 passthrough, 48000 Hz, 6 ch".
        output.set(configuredAudioOutput(audioTrackConfig))
    }

    override fun onAudioTrackReleased(eventTime: AnalyticsListener.EventTime, audioTrackConfig: AudioSink.AudioTrackConfig) {}
    /**
     * Underruns do not fail the check. Once audio has advanced, the flag stays set even if the
     * audio later starves.
     */
    override fun onAudioUnderrun(eventTime: AnalyticsListener.EventTime, bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {}
    override fun onAvailableCommandsChanged(eventTime: AnalyticsListener.EventTime, availableCommands: Player.Commands) {}
    override fun onBandwidthEstimate(eventTime: AnalyticsListener.EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {}
    override fun onCues(eventTime: AnalyticsListener.EventTime, cueGroup: CueGroup) {}
    override fun onCues(eventTime: AnalyticsListener.EventTime, cues: List<Cue>) {}
    override fun onDeviceInfoChanged(eventTime: AnalyticsListener.EventTime, deviceInfo: DeviceInfo) {}
    override fun onDeviceVolumeChanged(eventTime: AnalyticsListener.EventTime, volume: Int, muted: Boolean) {}
    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {}
    override fun onDrmKeysLoaded(eventTime: AnalyticsListener.EventTime) {}
    override fun onDrmKeysRemoved(eventTime: AnalyticsListener.EventTime) {}
    override fun onDrmKeysRestored(eventTime: AnalyticsListener.EventTime) {}
    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime) {}
    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime, state: Int) {}
    override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime, error: Exception) {}
    override fun onDrmSessionReleased(eventTime: AnalyticsListener.EventTime) {}
    /**
     * Dropped frames are not counted here.
     */
    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {}
    override fun onEvents(player: Player, events: AnalyticsListener.Events) {}
    override fun onIsLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {}
    override fun onIsPlayingChanged(eventTime: AnalyticsListener.EventTime, isPlaying: Boolean) {}
    override fun onLoadCanceled(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {}
    override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {}
    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {}

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        retryCount: Int,
    ) {}

    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {}

    override fun onLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {}
    override fun onMaxSeekToPreviousPositionChanged(eventTime: AnalyticsListener.EventTime, maxSeekToPreviousPositionMs: Long) {}
    override fun onMediaItemTransition(eventTime: AnalyticsListener.EventTime, mediaItem: MediaItem?, reason: Int) {}
    override fun onMediaMetadataChanged(eventTime: AnalyticsListener.EventTime, mediaMetadata: MediaMetadata) {}
    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {}
    override fun onPlayWhenReadyChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, reason: Int) {}
    override fun onPlaybackParametersChanged(eventTime: AnalyticsListener.EventTime, playbackParameters: PlaybackParameters) {}
    /**
     * Playback state changes, including reaching the end, do not complete the result in this
     * class.
     */
    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {}
    override fun onPlaybackSuppressionReasonChanged(eventTime: AnalyticsListener.EventTime, playbackSuppressionReason: Int) {}
    /**
     * Player errors are ignored on the analytics side, because the Player.Listener counterpart
     * completes the result with the error code.
     */
    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {}
    override fun onPlayerErrorChanged(eventTime: AnalyticsListener.EventTime, error: PlaybackException?) {}
    override fun onPlayerReleased(eventTime: AnalyticsListener.EventTime) {}
    override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {}
    override fun onPlaylistMetadataChanged(eventTime: AnalyticsListener.EventTime, mediaMetadata: MediaMetadata) {}
    override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, reason: Int) {}
    override fun onPositionDiscontinuity(
        eventTime: AnalyticsListener.EventTime,
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {}

    /**
     * The analytics form of first-frame rendering is ignored. The video flag is set only from
     * onRenderedFirstFrame in PlaybackFormatCheckCheckClosure2x2, so it has a single writer.
     */
    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {}
    /**
     * Renderer readiness is not used for either flag.
     */
    override fun onRendererReadyChanged(eventTime: AnalyticsListener.EventTime, rendererIndex: Int, rendererType: Int, ready: Boolean) {}
    override fun onRepeatModeChanged(eventTime: AnalyticsListener.EventTime, repeatMode: Int) {}
    override fun onSeekBackIncrementChanged(eventTime: AnalyticsListener.EventTime, seekBackIncrementMs: Long) {}
    override fun onSeekForwardIncrementChanged(eventTime: AnalyticsListener.EventTime, seekForwardIncrementMs: Long) {}
    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {}
    override fun onShuffleModeChanged(eventTime: AnalyticsListener.EventTime, shuffleModeEnabled: Boolean) {}
    override fun onSkipSilenceEnabledChanged(eventTime: AnalyticsListener.EventTime, skipSilenceEnabled: Boolean) {}
    override fun onSurfaceSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int) {}
    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {}
    override fun onTrackSelectionParametersChanged(eventTime: AnalyticsListener.EventTime, trackSelectionParameters: TrackSelectionParameters) {}
    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {}
    override fun onUpstreamDiscarded(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {}
    override fun onVideoCodecError(eventTime: AnalyticsListener.EventTime, videoCodecError: Exception) {}
    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {}

    override fun onVideoDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializedTimestampMs: Long) {}

    override fun onVideoDecoderReleased(eventTime: AnalyticsListener.EventTime, decoderName: String) {}
    override fun onVideoDisabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {}
    override fun onVideoEnabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {}
    override fun onVideoFrameProcessingOffset(eventTime: AnalyticsListener.EventTime, totalProcessingOffsetUs: Long, frameCount: Int) {}
    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {}
    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {}
    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {}
    override fun onVolumeChanged(eventTime: AnalyticsListener.EventTime, volume: Float) {}
}
