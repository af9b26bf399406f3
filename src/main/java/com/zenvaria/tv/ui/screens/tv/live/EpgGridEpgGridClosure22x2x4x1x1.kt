/*
 * Computes a scroll target from how far the clock tick lies past the window start, offsets it by
 * one half-hour column, and animates the horizontal lane there.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls the EPG program lane so the current time sits one half-hour column from the left edge.
 */
internal class EpgGridEpgGridClosure22x2x4x1x1(
    private val hScroll: ScrollState,
    private val density: Density,
    private val clockTickMillis: Long,
    private val windowStartMillis: Long,
    private val pxPerMin: Float,
    private val halfHourWidth: Dp
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val minutesSinceWindowStart = (clockTickMillis - windowStartMillis) / 60_000f
        val targetScrollPx = with(density) { (minutesSinceWindowStart * pxPerMin).dp.toPx() }
        // Take a tick 15 minutes past the start at 4f per minute: that gives 60.dp, and
        // subtracting a 120.dp column makes the target negative, so the next line clamps it to 0.
        // toInt truncates any fractional pixel.
        val targetScroll = (targetScrollPx - with(density) { halfHourWidth.toPx() }).toInt()
        hScroll.animateScrollTo(targetScroll.coerceAtLeast(0))
    }
}
