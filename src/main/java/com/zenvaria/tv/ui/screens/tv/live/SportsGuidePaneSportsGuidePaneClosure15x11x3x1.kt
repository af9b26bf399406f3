/*
 * Suspend block that animates sheetShown from its current value to 1 over 200 milliseconds with
 * FastOutSlowInEasing. It suspends until the animation finishes or is cancelled.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class SportsGuidePaneSportsGuidePaneClosure15x11x3x1(
    private val sheetShown: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sheetShown.animateTo(1f, tween(200, easing = FastOutSlowInEasing))
    }
}
