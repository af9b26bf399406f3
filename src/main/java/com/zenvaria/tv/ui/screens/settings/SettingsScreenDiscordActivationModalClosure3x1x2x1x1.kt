/*
 * Single shared tap handler whose callback does nothing, so taps on the modified element are
 * detected but trigger no action.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object SettingsScreenDiscordActivationModalClosure3x1x2x1x1 : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectTapGestures(onTap = { /* Ignore */ })
}
