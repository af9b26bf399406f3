/*
 * Closes the AI key QR overlay through onClose whenever the attached pointer-input region is
 * tapped.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Touch: a tap closes the QR overlay.
 */
internal class SettingsScreenAiKeyQrOverlayClosure3x2x1x1(
    private val onClose: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each tap, not just the first, calls onClose until the gesture coroutine ends.
        detectTapGestures(onTap = { onClose() })
    }
}
