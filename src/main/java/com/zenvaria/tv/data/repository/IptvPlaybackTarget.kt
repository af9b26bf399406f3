package com.zenvaria.tv.data.repository

/**
 * The address a live channel plays from: its resolved [url], whether it is an HLS playlist, and
 * the stream's MIME type when the address tells it.
 */
data class IptvPlaybackTarget(
    val url: String,
    val isHls: Boolean,
    val mimeType: String? = null,
)
