/*
 * Turns raw pointer input into tap and long-press events, each mapped to its own callback. The
 * touch offset is ignored.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Dispatches long-press and tap gestures to their own callbacks.
 */
internal class MobilePlayerPanelsCombinedClickableRowClosure1x1(
    private val onLongClick: () -> Unit,
    private val onClick: () -> Unit,
) : PointerInputEventHandler {
    /**
     * detectTapGestures suspends while it handles gestures, so both callbacks run from this
     * coroutine until the pointer input is cancelled.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onLongPress = { _: Offset -> onLongClick() },
            onTap = { _: Offset -> onClick() },
        )
    }
}
