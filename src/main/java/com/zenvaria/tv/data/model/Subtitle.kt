package com.zenvaria.tv.data.model

/**
 * A subtitle track: an external file from an add-on or provider, or a track embedded in the stream.
 */
data class Subtitle(
    val id: String,
    val url: String,
    val lang: String,
    val label: String,
    val provider: String = "",
    val isEmbedded: Boolean = false,
    val isForced: Boolean = false,
    val isBitmap: Boolean = false
)
