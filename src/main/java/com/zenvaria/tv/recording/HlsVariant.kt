package com.zenvaria.tv.recording

/** One rung of a master playlist's bitrate ladder. */
data class HlsVariant(
    val uri: String,
    val bandwidth: Long,
    val height: Int?,
)
