package com.zenvaria.tv.ui.screens.tv.live

/**
 * The quality to label a channel with: the playing stream's decoded quality when
 * it belongs to this channel and is known, otherwise the channel's own quality.
 */
internal fun EnrichedChannel.displayQuality(playback: LivePlaybackQuality?): Quality {
    // A reading from another channel is ignored, so a stale size never labels the wrong channel.
    if (playback == null || playback.channelId != id) return quality
    return if (playback.quality == Quality.UNKNOWN) quality else playback.quality
}

/**
 * Buckets a decoded frame size into the fixed quality scale.
 */
internal fun qualityFromVideoSize(width: Int, height: Int): Quality {
    if (width <= 0 || height <= 0) return Quality.UNKNOWN
    return when {
        // Either side reaching the threshold is enough, so a 3840x1600 frame still counts as K4.
        width >= 3840 || height >= 2160 -> Quality.K4
        width >= 1920 || height >= 1080 -> Quality.FHD
        width >= 1280 || height >= 720 -> Quality.HD
        else -> Quality.SD
    }
}
