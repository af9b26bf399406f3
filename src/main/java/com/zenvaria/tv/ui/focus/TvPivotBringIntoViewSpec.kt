/*
 * Adapts tvPivotScrollDistance to Compose's BringIntoViewSpec. It passes the child's offset and
 * size and the container's size, along with the two fractions fixed at construction.
 */
package com.zenvaria.tv.ui.focus

import androidx.compose.foundation.gestures.BringIntoViewSpec

/**
 * Scrolls a focused item to the pivot of its container, as [tvPivotScrollDistance] places it.
 */
class TvPivotBringIntoViewSpec(
    private val parentFraction: Float,
    private val childFraction: Float
) : BringIntoViewSpec {
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float =
        tvPivotScrollDistance(offset, size, containerSize, parentFraction, childFraction)
}
