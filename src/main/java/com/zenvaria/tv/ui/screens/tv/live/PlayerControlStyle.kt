/*
 * Defines shared translucent white colors and focus zoom factors for player controls.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.graphics.Color

/** Monochrome glass palette for the player controls. */
object PlayerControlStyle {
    val Glass = Color.White.copy(alpha = 0.14f)
    val GlassStrong = Color.White.copy(alpha = 0.22f)
    val GlassBorder = Color.White.copy(alpha = 0.18f)
    val Focused = Color.White
    val OnFocused = Color(0xFF0B0B0C)
    /**
     * Focused controls scale to 112%, while chips use a smaller 108%.
     */
    const val FocusScale = 1.12f
    const val ChipFocusScale = 1.08f
}
