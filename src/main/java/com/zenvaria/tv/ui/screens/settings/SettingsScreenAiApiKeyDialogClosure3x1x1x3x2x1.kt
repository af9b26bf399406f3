/*
 * Saves the current text of the shared key state through onSave whenever the attached region is
 * tapped.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Touch: a tap saves the entered key.
 */
internal class SettingsScreenAiApiKeyDialogClosure3x1x1x3x2x1(
    private val onSave: (String) -> Unit,
    private val value: MutableState<String>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // value.value is read when the tap happens, so any edits made after this handler was built
        // are what gets saved.
        detectTapGestures(onTap = { onSave(value.value) })
    }
}
