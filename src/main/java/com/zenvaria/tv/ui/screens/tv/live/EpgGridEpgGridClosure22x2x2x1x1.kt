/*
 * Animates the shared horizontal scroll state backward by two half-hour column widths as a suspend
 * block whose scope argument goes unused.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope

internal class EpgGridEpgGridClosure22x2x2x1x1(
    private val hScroll: ScrollState,
    private val density: Density,
    private val halfHourWidth: Dp
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val jumpPx = with(density) { halfHourWidth.toPx() } * 2f
        // The negative delta scrolls left, and ScrollState clamps at 0, so a jump near the start
        // stops at the edge.
        hScroll.animateScrollBy(-jumpPx)
    }
}
