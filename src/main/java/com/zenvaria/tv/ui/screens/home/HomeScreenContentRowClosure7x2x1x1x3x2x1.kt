/*
 * A suspending action that springs a shared Animatable width to 360. The caller owns the
 * Animatable and the scope; the action suspends until the spring settles or the animation is
 * cancelled.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlinx.coroutines.CoroutineScope

/** Grows the ranked row's featured card from its rail width to the featured width (360dp). */
internal class HomeScreenContentRowClosure7x2x1x1x3x2x1(
    private val animatedWidth: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The spring starts from the Animatable's current value, so a card that is already partly
        // grown carries on from there instead of jumping back. A later animateTo on the same
        // Animatable cancels this one.
        animatedWidth.animateTo(360f, spring())
    }
}
