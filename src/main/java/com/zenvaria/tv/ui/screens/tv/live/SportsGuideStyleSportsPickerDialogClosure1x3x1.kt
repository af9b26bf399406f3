/*
 * Suspend block that animates the shared shown value from wherever it is now up to 1 over 180 ms
 * with fast-out-slow-in easing.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/** Fades the picker in to fully shown. */
internal class SportsGuideStyleSportsPickerDialogClosure1x3x1(
  private val shown: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // animateTo suspends until the value reaches 1 or the animation is interrupted.
    shown.animateTo(1f, tween(durationMillis = 180, easing = FastOutSlowInEasing))
  }
}
