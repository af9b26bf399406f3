package com.zenvaria.tv.ui.components

import androidx.compose.runtime.DisposableEffectResult

/** Cancels the drag for this item when it leaves composition. */
class DragHandleReorderColumnDragHandleReorderColumnLHOAhiILambdaInlinedOnDisposeClosure5x0x6x0x1(
  private val state: DragHandleReorderState,
  private val itemKey: Any
) : DisposableEffectResult {
  override fun dispose() {
    // Without this, removing the item mid-drag would leave its key as the dragged key.
    state.cancelDrag(itemKey)
  }
}
