/*
 * Runs as a coroutine body that eases the shared slide offset from its current value to zero over
 * 150 ms, writing each animated frame value back into the same state.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope

/** Animates the slide offset back to zero. */
internal class DragHandleReorderColumnDragHandleReorderColumnClosure4x1x2x1x1(
  private val slide: MutableFloatState
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The start is read once, so the animation runs from this captured value.
    val start = slideValue(slide)
    animate(start, 0f, animationSpec = tween(durationMillis = 150)) { value, _ -> setSlideValue(slide, value) }
  }
}
