package com.zenvaria.tv.ui.focus

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import kotlin.math.abs

/** Scroll distances below this many pixels are ignored while the item is already fully visible. */
const val TV_PIVOT_DEAD_ZONE_PX = 12f

/**
 * Provides a [TvPivotBringIntoViewSpec] to [content], so that focused items scrolled into view
 * are placed at a pivot point of the container instead of just at its nearest edge. The pivot
 * lies at [parentFraction] of the container size, moved back by [childFraction] of the item size.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TvPivotScroll(
    parentFraction: Float = 0.3f,
    childFraction: Float = 0.0f,
    content: @Composable () -> Unit
) {
    // Remembered per fraction pair, so the spec is only rebuilt when a fraction changes.
    CompositionLocalProvider(
        LocalBringIntoViewSpec provides remember(parentFraction, childFraction) {
            TvPivotBringIntoViewSpec(parentFraction, childFraction)
        },
        content = content
    )
}

/**
 * The scroll distance used by [TvPivotScroll]: how far to scroll so that an item at [offset]
 * with [size] lands on the pivot of a container of [containerSize]. Returns `0` for small
 * adjustments of an item that is already fully visible.
 */
fun tvPivotScrollDistance(
    offset: Float,
    size: Float,
    containerSize: Float,
    parentFraction: Float = 0.3f,
    childFraction: Float = 0.0f
): Float {
    // Size is taken as a magnitude, so a negative size is placed like its positive counterpart.
    val magnitude = abs(size)
    val targetPivot = parentFraction * containerSize - childFraction * magnitude
    val anchor =
        if (magnitude > containerSize || containerSize - targetPivot >= magnitude) {
            targetPivot
        } else {
            // Item would overflow the trailing edge at the pivot: align its trailing edge with the container's.
            containerSize - magnitude
        }
    // An item at offset 600 with anchor 300 gives distance 300; negative when the item sits before
    // its anchor.
    val distance = offset - anchor
    // Item fully visible and only a tiny adjustment needed: leave it where it is.
    if (offset >= 0f && offset + magnitude <= containerSize && abs(distance) < TV_PIVOT_DEAD_ZONE_PX) {
        return 0f
    }
    return distance
}
