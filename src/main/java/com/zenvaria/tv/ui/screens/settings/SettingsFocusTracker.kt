package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.layout.LayoutCoordinates
import com.zenvaria.tv.ui.focus.focusRevealDelta

/**
 * Tracks focus-relevant geometry for the settings rows. Rows report their layout
 * coordinates ([coordinates]) and bring-into-view requesters ([requesters]); the
 * measurement math is delegated to [focusRevealDelta].
 */
class SettingsFocusTracker {
    /**
     * Set by the settings container; revealDelta returns null until it is set and attached, so
     * early focus events produce no scroll.
     */
    var viewport: LayoutCoordinates? = null
    /**
     * Keyed by row index, the same key used in coordinates and passed to revealDelta.
     */
    val requesters = mutableMapOf<Int, BringIntoViewRequester>()
    val coordinates = mutableMapOf<Int, LayoutCoordinates>()

    /**
     * The vertical scroll delta needed to bring [index] into the settings
     * viewport, or null while the viewport or the row is not attached, or when
     * the measurement fails.
     */
    fun revealDelta(index: Int): Float? {
        // Detached coordinates cannot be measured, so a removed viewport yields null instead of a
        // stale delta.
        val root = viewport?.takeIf { it.isAttached } ?: return null
        val row = coordinates[index]?.takeIf { it.isAttached } ?: return null
        // Any exception while measuring becomes null, so callers treat failures the same as
        // detached rows.
        return runCatching {
            // Unclipped bounds, so rows partly outside the viewport keep their full extent.
            val rowRect = root.localBoundingBoxOf(row, false)
            focusRevealDelta(
                rowTop = rowRect.top,
                rowBottom = rowRect.bottom,
                viewportHeightPx = root.size.height
            )
        }.getOrNull()
    }
}
