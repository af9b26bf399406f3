/*
 * Calls onDismiss on each tap that detectTapGestures sees on the element it is attached to; other
 * gestures are left alone.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SearchOverlaySearchOverlayClosure5x1(
    private val onDismiss: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { onDismiss() })
    }
}
