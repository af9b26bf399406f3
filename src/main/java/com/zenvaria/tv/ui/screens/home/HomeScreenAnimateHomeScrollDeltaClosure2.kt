/*
 * Animates a scroll in a ScrollScope by tweening a value from 0 to targetDelta with
 * FastOutSlowInEasing and scrolling by each frame's increment, so the total scrolled follows the
 * eased curve.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.ScrollScope
import kotlin.math.abs

internal class HomeScreenAnimateHomeScrollDeltaClosure2(
    private val targetDelta: Float,
    private val durationMillis: Int
) : suspend (ScrollScope) -> Unit {
    override suspend fun invoke(scope: ScrollScope) {
        // This is local to each invocation, so every run starts counting the scroll it has applied
        // from zero.
        var consumedDelta = 0f
        animate(
            initialValue = 0f,
            targetValue = targetDelta,
            animationSpec = tween(
                durationMillis = durationMillis,
                easing = FastOutSlowInEasing
            )
        ) { current, _ ->
            // Scroll only by the part of the animation not applied yet.
            val frameDelta = current - consumedDelta
            // Increments of 0.01 or less are not scrolled. consumedDelta still advances past them,
            // so they are not carried into the next frame.
            if (abs(frameDelta) > 0.01f) {
                scope.scrollBy(frameDelta)
            }
            consumedDelta = current
        }
    }
}
