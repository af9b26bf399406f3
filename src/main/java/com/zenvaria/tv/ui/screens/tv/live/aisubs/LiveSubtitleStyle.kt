package com.zenvaria.tv.ui.screens.tv.live.aisubs

/**
 * The live subtitle appearance: size preference and percent, vertical position, color, style and font.
 */
data class LiveSubtitleStyle(
    val sizePreference: String = "Medium",
    val sizePercent: Int = 100,
    val verticalPercent: Int = 2,
    val color: String = "White",
    val style: String = "Bold",
    val font: String = "",
)
