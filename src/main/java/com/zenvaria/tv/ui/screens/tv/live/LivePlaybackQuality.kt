package com.zenvaria.tv.ui.screens.tv.live

/**
 * Quality decoded from the stream currently on screen, tagged by the channel that
 * produced it.
 */
data class LivePlaybackQuality(val channelId: String, val quality: Quality)
