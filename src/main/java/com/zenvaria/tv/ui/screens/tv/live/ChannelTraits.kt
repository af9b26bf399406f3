/*
 * Data class holding a channel's country, genre, quality, language, brand colors and adult flag.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.graphics.Color

internal data class ChannelTraits(
    val country: String?,
    val genre: Genre,
    val quality: Quality,
    val lang: String,
    val brandBg: Color,
    val brandFg: Color,
    val isAdult: Boolean,
)
