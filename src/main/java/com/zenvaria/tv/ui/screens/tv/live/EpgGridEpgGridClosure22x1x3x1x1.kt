/*
 * Converts the time elapsed since the window start into a pixel offset and animates the horizontal
 * scroll state to it; the scope argument goes unused.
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
internal class EpgGridEpgGridClosure22x1x3x1x1(
    private val hScroll: ScrollState,
    private val density: Density,
    private val clockTickMillis: Long,
    private val windowStartMillis: Long,
    private val pxPerMin: Float,
    private val halfHourWidth: Dp
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val minutesSinceWindowStart = (clockTickMillis - windowStartMillis) / 60_000f
        // pxPerMin is applied as dp per minute: 90 minutes at 4f gives 360.dp, and subtracting a
        // 120.dp half-hour column leaves 240.dp. A negative result is clamped to 0.
        val targetScrollPx = with(density) { (minutesSinceWindowStart * pxPerMin).dp.toPx() }
        val targetScroll = (targetScrollPx - with(density) { halfHourWidth.toPx() }).toInt()
        hScroll.animateScrollTo(targetScroll.coerceAtLeast(0))
    }
}
