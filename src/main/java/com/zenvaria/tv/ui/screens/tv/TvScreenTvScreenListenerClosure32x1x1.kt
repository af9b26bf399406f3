/*
 * Handles playback events for one ExoPlayer on the TV screen, and shares Compose state with that
 * screen. Most callbacks are empty. A video size change puts both PlayerView holders back in fit
 * mode. A playback error rebuilds the live media item from the current stream URL and the playing
 * channel's DRM info, then prepares it again. This happens for up to three tries counted in a
 * shared retry counter, and after that errors are only logged.
 */
package com.zenvaria.tv.ui.screens.tv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.util.ClearKeyUtil

/**
 * playingChannel is a plain value fixed at construction, so every retry uses the DRM info of the
 * channel captured when this listener was built, not a later one.
 */
class TvScreenTvScreenListenerClosure32x1x1(
    private val player: ExoPlayer,
    private val isPlayerReleased: MutableState<Boolean>,
    private val currentStreamUrl: State<String?>,
    private val playerRetryCount: MutableIntState,
    private val playingChannel: IptvChannel?,
    private val miniPlayerView: MutableState<PlayerView?>,
    private val fullPlayerView: MutableState<PlayerView?>,
) : Player.Listener {

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands): Unit {
    }

    override fun onEvents(player: Player, events: Player.Events): Unit {
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int): Unit {
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int): Unit {
    }

    override fun onTracksChanged(tracks: Tracks): Unit {
    }

    override fun onIsLoadingChanged(isLoading: Boolean): Unit {
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int): Unit {
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ): Unit {
    }

    override fun onPositionDiscontinuity(reason: Int): Unit {
    }

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long): Unit {
    }

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long): Unit {
    }

    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long): Unit {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters): Unit {
    }

    // Keep both surfaces in fit mode when the video size changes
    override fun onVideoSizeChanged(videoSize: VideoSize): Unit {
        // After release the views are left untouched.
        if (isPlayerReleased.value) return
        miniPlayerView.value?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        fullPlayerView.value?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    override fun onPlaybackStateChanged(playbackState: Int): Unit {
    }

    // Handle playback errors with auto-retry for live streams
    override fun onPlayerError(error: PlaybackException) {
        if (isPlayerReleased.value) return
        // Without a current URL there is nothing to reload, and the retry counter is left as it
        // was.
        val url = currentStreamUrl.value ?: return
        // The counter is raised before the check. Starting from 0, the first three errors see 1, 2
        // and 3 and retry, while the fourth sees 4 and goes to the log branch. A counter that
        // already starts above 0 leaves fewer retries.
        playerRetryCount.intValue++
        if (playerRetryCount.intValue <= 3) {
            player.clearMediaItems()
            // Setting the minimum and maximum speed both to 1.0 stops the player from speeding up
            // or slowing down to chase the 4000 ms target offset behind the live edge.
            val mediaItem = MediaItem.Builder()
                .setUri(url)
                .setLiveConfiguration(
                    MediaItem.LiveConfiguration.Builder()
                        .setMinPlaybackSpeed(1.0f)
                        .setMaxPlaybackSpeed(1.0f)
                        .setTargetOffsetMs(4000)
                        .build()
                )
                .apply {
                    // DRM is configured only when the captured channel has drmInfo; otherwise the
                    // rebuilt item carries no DRM configuration.
                    playingChannel?.drmInfo?.let { drmInfo ->
                        val scheme = ClearKeyUtil.drmSchemeToUuid(drmInfo.scheme)
                        val drmBuilder = MediaItem.DrmConfiguration.Builder(scheme)
                        val licenseUrl = drmInfo.licenseUrl
                        // For the "clearkey" scheme with a non-blank license URL, the URL is
                        // passed through ClearKeyUtil.buildClearKeyLicenseUri. A null result
                        // leaves the builder with no license URI.
                        if (drmInfo.scheme == "clearkey" && !licenseUrl.isNullOrBlank()) {
                            val normalized = ClearKeyUtil.buildClearKeyLicenseUri(drmInfo.licenseUrl)
                            if (normalized != null) drmBuilder.setLicenseUri(normalized)
                        } else if (!licenseUrl.isNullOrBlank()) {
                            // Other schemes keep only the text before the first "|", so "a|b"
                            // gives "a". With no "|" the whole URL is used, and a blank or null
                            // URL sets no license URI.
                            drmBuilder.setLicenseUri(licenseUrl.substringBefore("|", licenseUrl))
                        }
                        setDrmConfiguration(drmBuilder.build())
                    }
                }
                .build()
            player.setMediaItem(mediaItem)
            // Preparing and setting playWhenReady make the rebuilt item start loading and playing
            // without any further call from the screen.
            player.prepare()
            player.playWhenReady = true
        } else {
            // Once the counter passes 3, the error is only written to standard error and the
            // player is not prepared again.
            System.err.println("[IPTV] Playback failed after 3 retries: ${error.message} URL=$url")
        }
    }

    override fun onPlayerErrorChanged(error: PlaybackException?): Unit {
    }

    override fun onRenderedFirstFrame(): Unit {
    }

    override fun onCues(cueGroup: CueGroup): Unit {
    }

    override fun onCues(cues: MutableList<Cue>): Unit {
    }

    override fun onMetadata(metadata: Metadata): Unit {
    }

    override fun onIsPlayingChanged(isPlaying: Boolean): Unit {
    }

    override fun onRepeatModeChanged(repeatMode: Int): Unit {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean): Unit {
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int): Unit {
    }

    override fun onLoadingChanged(isLoading: Boolean): Unit {
    }

    override fun onVolumeChanged(volume: Float): Unit {
    }

    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes): Unit {
    }

    override fun onAudioSessionIdChanged(audioSessionId: Int): Unit {
    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo): Unit {
    }

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean): Unit {
    }

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata): Unit {
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata): Unit {
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int): Unit {
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int): Unit {
    }

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters): Unit {
    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean): Unit {
    }

}
