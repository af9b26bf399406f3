package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Pointer handling for a sidebar row: tap clicks, long press runs the long-click action. */
internal class CategorySidebarSidebarRowClosure1x4x1(
    private val currentLongClick: State<(() -> Unit)?>,
    private val currentClick: State<() -> Unit>
) : PointerInputEventHandler {
    /**
     * The click callbacks are read through State when a gesture fires, so the latest lambdas are
     * used without restarting pointer input.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onLongPress = { currentLongClick.value?.invoke() },
            onTap = { currentClick.value.invoke() }
        )
    }
}
