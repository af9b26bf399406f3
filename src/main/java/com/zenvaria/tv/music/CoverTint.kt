/*
 * Derives a background and accent colour pair from a cover's palette swatches.
 */
package com.zenvaria.tv.music

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb

/** Picks a cover's tint from its palette swatches. */
object CoverTint {
    /**
     * The first of [candidates] (ARGB, in preference order) is the accent; the background is the
     * accent darkened. Returns (background, accent), or null when no candidate is given.
     */
    fun pick(vararg candidates: Int?): Pair<Int, Int>? {
        // Nulls are skipped, so pick(null, c) uses c as the accent. All nulls, or no arguments,
        // give null.
        val accent = candidates.firstOrNull { it != null } ?: return null
        // The background lies 70% of the way from the accent to black.
        return lerp(Color(accent), Color.Black, 0.7f).toArgb() to accent
    }
}
