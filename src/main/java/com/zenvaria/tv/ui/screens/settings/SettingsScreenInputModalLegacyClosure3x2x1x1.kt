/*
 * Handles key-downs for a simpler form of the input modal that has only text fields, a paste row
 * at fields.size, cancel at fields.size + 1 and confirm at fields.size + 2. Up and down are kept
 * within 0 until totalItems, Left and Right switch between cancel and confirm, and Back dismisses
 * straight away. It has no keyboard handling.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.ClipboardManager

internal class SettingsScreenInputModalLegacyClosure3x2x1x1(
    private val onDismiss: () -> Unit,
    private val totalItems: Int,
    private val fields: List<InputField>,
    private val clipboardManager: ClipboardManager,
    private val onConfirm: () -> Unit,
    private val focusedIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        val k = this
        return when (event.key) {
            Key.Back, Key.Escape -> { k.onDismiss(); true }
            Key.DirectionUp -> { if (k.focusedIndex.value > 0) k.focusedIndex.value--; true }
            Key.DirectionDown -> { if (k.focusedIndex.value < k.totalItems - 1) k.focusedIndex.value++; true }
            // Horizontal keys only switch between cancel and confirm, but they are consumed on
            // every row.
            Key.DirectionLeft -> { if (k.focusedIndex.value == k.fields.size + 2) k.focusedIndex.value = k.fields.size + 1; true }
            Key.DirectionRight -> { if (k.focusedIndex.value == k.fields.size + 1) k.focusedIndex.value = k.fields.size + 2; true }
            Key.Enter, Key.DirectionCenter -> {
                when (k.focusedIndex.value) {
                    // The paste goes to the second field when there are at least two fields,
                    // otherwise to the first. With 3 fields, fields[1] gets the text. With 0
                    // fields nothing is written, because 0 > 0 fails, and a null clipboard text is
                    // skipped too.
                    k.fields.size -> { val clipboardText = k.clipboardManager.getText()?.text; val target = if (k.fields.size > 1) 1 else 0; if (clipboardText != null && k.fields.size > target) k.fields[target].onValueChange(clipboardText); true }
                    k.fields.size + 1 -> { k.onDismiss(); true }
                    // Enter on a text-field row reaches the else branch and returns false.
                    k.fields.size + 2 -> { k.onConfirm(); true }
                    else -> false
                }
            }
            else -> false
        }
    }
}
