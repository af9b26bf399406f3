/*
 * Plays a section entrance animation in touch mode, running a progress value from 0 to 1 over 280
 * ms with fast-out-slow-in easing.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class WatchlistScreenWatchlistScreenClosure24x1x1(
    private val touch: Boolean,
    private val sectionEnter: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!touch) return
        // Snapping to 0 first makes the animation restart from the beginning even when the value
        // already sits at 1.
        sectionEnter.snapTo(0f)
        sectionEnter.animateTo(1f, tween(280, easing = FastOutSlowInEasing))
    }
}
