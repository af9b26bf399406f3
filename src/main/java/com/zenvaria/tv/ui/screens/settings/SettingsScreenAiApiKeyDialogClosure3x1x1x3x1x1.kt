/*
 * Turns every tap inside the pointer-input region it is attached to into a call of onDismiss,
 * closing the AI API key dialog.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Touch: a tap closes the AI API key dialog.
 */
internal class SettingsScreenAiApiKeyDialogClosure3x1x1x3x1x1(
    private val onDismiss: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps listening until its coroutine is cancelled, so every tap calls
        // onDismiss again.
        detectTapGestures(onTap = { onDismiss() })
    }
}
