/*
 * Flags a preview frame as shown once the player is really producing video. It only does so while
 * isSameHomeHero accepts the latest streaming and focused items. It only ever sets the flag to
 * true and never clears it.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.data.model.MediaItem

class NetflixHomeNetflixChannelPreviewListenerClosure1x1x1(
    private val latestStream: State<MediaItem?>,
    private val latestFocused: State<MediaItem?>,
    private val frameShown: MutableState<Boolean>,
    private val player: ExoPlayer
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Playing alone is not enough: a width above zero means a video size has already been
        // reported.
        if (isPlaying && player.videoSize.width > 0 &&
            isSameHomeHero(latestStream.value, latestFocused.value)
        ) {
            frameShown.value = true
        }
    }

    override fun onRenderedFirstFrame() {
        if (isSameHomeHero(latestStream.value, latestFocused.value)) {
            frameShown.value = true
        }
    }
}
