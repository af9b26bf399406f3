/*
 * Animates the shared horizontal scroll state forward by two half-hour column widths, mirroring
 * the backward jump and ignoring its scope argument.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope

internal class EpgGridEpgGridClosure22x2x3x1x1(
    private val hScroll: ScrollState,
    private val density: Density,
    private val halfHourWidth: Dp
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val jumpPx = with(density) { halfHourWidth.toPx() } * 2f
        // The positive delta scrolls right, and ScrollState stops at its maxValue, so the jump can
        // fall short at the lane's end.
        hScroll.animateScrollBy(jumpPx)
    }
}
