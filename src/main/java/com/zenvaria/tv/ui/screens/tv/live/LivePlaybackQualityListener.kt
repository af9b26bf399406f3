package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

class LivePlaybackQualityListener(
    private val player: Player,
    private val onQuality: (LivePlaybackQuality?) -> Unit,
) : Player.Listener {

    private fun update(size: VideoSize) {
        // The media id is taken as the channel id; a blank id gives no reading.
        val channelId = player.currentMediaItem?.mediaId?.takeIf { it.isNotBlank() }
        val quality = qualityFromVideoSize(size.width, size.height)
        onQuality(
            if (channelId == null || quality == Quality.UNKNOWN) null
            else LivePlaybackQuality(channelId, quality),
        )
    }

    // The size is attributed to the media item currently playing; switching items
    // clears the previous reading until a new frame or size arrives.
    override fun onRenderedFirstFrame() = update(player.videoSize)
    override fun onVideoSizeChanged(videoSize: VideoSize) = update(videoSize)
    /**
     * Clears the quality right away so the new item never shows the previous item's size.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = onQuality(null)
}
