/*
 * Turns key-down events from the quality filter editor into moves of a shared focus index, focus
 * requests on the two text fields, dismissal or save. focusedIndex is state passed in by the
 * caller, so each change made here is visible to whoever reads it.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// D-pad handling for the quality filter editor modal (0 = device name, 1 = regex, 2 = cancel, 3 = save)
internal class SettingsScreenQualityFilterEditorModalClosure3x1x1x1(
    private val onDismiss: Function0<Unit>,
    private val totalItems: Int,
    private val deviceNameRequester: FocusRequester,
    private val regexPatternRequester: FocusRequester,
    private val regexPattern: String,
    private val onSave: Function0<Unit>,
    private val focusedIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down is acted on; without this check the matching key-up would move focus a
        // second time per press.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.Back, Key.Escape -> {
                onDismiss.invoke()
                true
            }
            Key.DirectionUp -> {
                if (focusedIndex.intValue > 0) {
                    focusedIndex.intValue = focusedIndex.intValue - 1
                }
                true
            }
            Key.DirectionDown -> {
                // Clamped to totalItems - 1; with totalItems 4, Down at index 3 leaves it at 3 but
                // still consumes the key.
                if (focusedIndex.intValue < totalItems - 1) {
                    focusedIndex.intValue = focusedIndex.intValue + 1
                }
                true
            }
            Key.DirectionLeft -> {
                // Left and Right only switch between the cancel (2) and save (3) buttons; on the
                // text fields they are consumed with no effect.
                if (focusedIndex.intValue == 3) {
                    focusedIndex.intValue = 2
                }
                true
            }
            Key.DirectionRight -> {
                if (focusedIndex.intValue == 2) {
                    focusedIndex.intValue = 3
                }
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                when (focusedIndex.intValue) {
                    0 -> deviceNameRequester.requestFocus()
                    1 -> regexPatternRequester.requestFocus()
                    2 -> onDismiss.invoke()
                    // Save is skipped when the pattern is empty or only whitespace, such as "  ",
                    // though Enter is still consumed.
                    3 -> if (regexPattern.trim().isNotBlank()) onSave.invoke()
                }
                true
            }
            else -> false
        }
    }
}
