/*
 * Suspending block that animates a shared visibility value up to 1 over 200 milliseconds with
 * fast-out-slow-in easing.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class SportsTeamPageDialogSportsTeamPagesDialogClosure1x2x1(
    private val shown: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The animation starts from whatever value is held now, so it also completes from a
        // partial value.
        shown.animateTo(1f, tween(durationMillis = 200, easing = FastOutSlowInEasing))
    }
}
