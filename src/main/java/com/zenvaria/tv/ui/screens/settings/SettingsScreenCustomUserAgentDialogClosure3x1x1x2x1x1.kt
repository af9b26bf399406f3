/*
 * Calls onDismiss on every tap detected on the modified element; the handler keeps listening for
 * further taps after each one.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SettingsScreenCustomUserAgentDialogClosure3x1x1x2x1x1(
    private val onDismiss: () -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectTapGestures(onTap = { onDismiss() })
}
