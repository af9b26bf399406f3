/*
 * Text for a playback badge, optionally paired with an image URL.
 */
package com.zenvaria.tv.ui.components

data class PlaybackBadge(
    val text: String,
    val imageUrl: String? = null
)
