/*
 * Saves on tap: each tap calls onSave with valueState's value read at that moment, so the text
 * typed since composition is what gets saved.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SettingsScreenCustomUserAgentDialogClosure3x1x1x2x2x1(
    private val onSave: (String) -> Unit,
    private val valueState: MutableState<String>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectTapGestures(onTap = { onSave(valueState.value) })
}
