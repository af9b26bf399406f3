package com.zenvaria.tv.ui.components

import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** While a drag is active, auto-scrolls once per frame; otherwise drops the local order after a delay. */
internal class DragHandleReorderColumnDragHandleReorderColumnClosure2x1(
  private val state: DragHandleReorderState,
  private val local: List<Any>?
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    if (state.draggedKey == null) {
      // With no drag in progress, the local order is kept for 3 seconds, then dropped; a null
      // local order skips the wait entirely.
      if (local != null) { delay(3000); state.forgetLocalOrder() }
      return
    }
    while (scope.isActive) {
      // Suspending until the next frame paces scrolling to one step per frame and lets
      // cancellation stop the loop.
      withFrameNanos {}
      state.autoScrollStep()
    }
  }
}
