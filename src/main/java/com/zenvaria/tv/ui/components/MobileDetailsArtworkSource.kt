package com.zenvaria.tv.ui.components

/**
 * Artwork chosen for the mobile details header: the image URL and whether it is a portrait
 * poster (true) or a landscape backdrop (false).
 */
data class MobileDetailsArtworkSource(
    val url: String,
    val isPoster: Boolean,
)
