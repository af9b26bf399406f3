package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Moves focus to the initial picker option after two frames. Does nothing on touch.
 */
internal class SportsGuideStyleSportsPickerDialogClosure1x2x1(
  private val touch: Boolean,
  private val initial: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    if (touch) return
    // Two frames pass before the request, so the row holding the focus requester has been composed
    // and attached; requesting earlier can find no node.
    withFrameNanos { }
    // A failed focus request is ignored.
    withFrameNanos { }
    try { initial.requestFocus() } catch (_: Throwable) {}
  }
}
