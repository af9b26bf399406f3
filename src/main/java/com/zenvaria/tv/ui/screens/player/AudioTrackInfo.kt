package com.zenvaria.tv.ui.screens.player

/**
 * An audio track of the playing stream as the track menus list it: its label and language when
 * the container names them, its codec (sample MIME type or codecs string) and channel count
 * (0 or less when unknown).
 */
data class AudioTrackInfo(
    val label: String?,
    val language: String?,
    val codec: String?,
    val channelCount: Int,
)
