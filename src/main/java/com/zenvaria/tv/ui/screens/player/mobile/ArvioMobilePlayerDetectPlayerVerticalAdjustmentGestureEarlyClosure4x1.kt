/*
 * Suspends until the pointer from down either moves beyond touch slop or stops being pressed or
 * tracked. It returns 1 or 0, so the caller can tell a drag from a lift.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

internal class ArvioMobilePlayerDetectPlayerVerticalAdjustmentGestureEarlyClosure4x1(
  private val initialPosition: Offset,
  private val down: PointerInputChange,
) {

  // Yields 1 once the tracked pointer moves past touch slop, 0 if it is released or lost first.
  private val awaitSlop: suspend AwaitPointerEventScope.() -> Int = {
    var moved = 0
    while (true) {
      val event = awaitPointerEvent()
      // Events for other pointers are skipped, and the loop keeps waiting.
      val change = event.changes.find { it.id == down.id }
      if (change != null && change.pressed) {
        // Distance is measured from initialPosition, not from the last event, so small moves add
        // up. For example, with an 8 px slop, moves of 5 px and then 4 px in one direction reach 9
        // px and return 1.
        val drag = change.position - initialPosition
        if (drag.getDistance() > viewConfiguration.touchSlop) {
          moved = 1
          break
        }
      } else {
        break
      }
    }
    moved
  }

  suspend fun AwaitPointerEventScope.invoke(): Int = awaitSlop(this)
}
