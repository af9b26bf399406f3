/*
 * Pointer handler for the search entry: detectTapGestures suspends while input is active and calls
 * onClick on each detected tap.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class CategorySidebarSearchEntryClosure7x1(
    private val onClick: () -> Unit
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { onClick.invoke() })
    }
}
