package com.zenvaria.tv.ui.screens.tv.live

/** Technical details of a live stream, as display strings. */
data class LiveStreamTechInfo(
    val resolution: String = "",
    val fps: String = "",
    val videoCodec: String = "",
    val audioInfo: String = "",
    val bitrate: String = "",
)
