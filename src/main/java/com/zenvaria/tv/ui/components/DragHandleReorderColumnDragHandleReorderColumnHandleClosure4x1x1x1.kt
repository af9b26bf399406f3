/*
 * Turns a long press followed by dragging on one item into calls on the shared reorder state:
 * start with the item key, forward each vertical delta, then stop or cancel. Horizontal movement
 * is dropped.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Long-press drag handling for one item; the drag is always cancelled when the gesture ends. */
internal class DragHandleReorderColumnDragHandleReorderColumnHandleClosure4x1x1x1(
  private val state: DragHandleReorderState,
  private val itemKey: Any
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    try {
      // Consuming each change keeps parent gesture handlers, such as a scrolling list, from also
      // acting on the same movement.
      detectDragGesturesAfterLongPress(
        onDragStart = { state.onDragStart(itemKey) },
        onDragEnd = { state.onDragStop() },
        onDragCancel = { state.cancelDrag(itemKey) },
        onDrag = { change, dragAmount ->
          change.consume()
          state.onDrag(dragAmount.y)
        }
      )
    } finally {
      // Also runs when the pointer coroutine is cancelled, so this item is released even if
      // neither drag callback fired.
      state.cancelDrag(itemKey)
    }
  }
}
