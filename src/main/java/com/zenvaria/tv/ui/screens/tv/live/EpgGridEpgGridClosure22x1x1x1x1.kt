/*
 * Animates the horizontal scroll back by two half-hour widths, converted from dp to pixels with
 * the current density. For example, 100 dp at density 2 gives -400 px.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope

internal class EpgGridEpgGridClosure22x1x1x1x1(
    private val hScroll: ScrollState,
    private val density: Density,
    private val halfHourWidth: Dp,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the animation ends or the calling coroutine is cancelled.
        hScroll.animateScrollBy(
            with(density) { -(halfHourWidth.toPx() * 2) },
        )
    }
}
