/*
 * Reports its one fixed model to onModelSelected on each tap, so every model row in the dialog
 * needs its own handler.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAiModel

/**
 * Touch: a tap selects the model.
 */
internal class SettingsScreenAiModelDialogClosure2x1x1x1x1x1(
    private val onModelSelected: (SubtitleAiModel) -> Unit,
    private val model: SubtitleAiModel,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // model is captured when the handler is built, so a tap always reports that row's model.
        detectTapGestures(onTap = { onModelSelected(model) })
    }
}
