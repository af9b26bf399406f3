package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.common.MediaItem

/**
 * Live playback settings of a channel: playback speed held at 1.0, so live sync never speeds up
 * or slows down; it only aims at a 4000 ms offset from the live edge.
 */
fun buildLiveTvConfiguration(): MediaItem.LiveConfiguration =
    MediaItem.LiveConfiguration.Builder()
        .setMinPlaybackSpeed(1.0f)
        .setMaxPlaybackSpeed(1.0f)
        .setTargetOffsetMs(4000)
        .build()
