/*
 * Handles key presses for a list of dialog options through a shared focus index. Up and down move
 * the index, Enter or centre runs the focused option, and Back or Escape dismisses the dialog.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class AddonSetupDialogsAddonDialogFrameClosure2x2x1x1(
    private val onDismiss: () -> Unit,
    private val options: List<DialogOption>,
    private val focusedIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down counts, so each press acts once and key-up events pass through unhandled.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.Back, Key.Escape -> {
                onDismiss()
                true
            }
            Key.DirectionUp -> {
                // The index stays within 0 to options.size - 1, and arrow presses at an edge are
                // still consumed.
                if (focusedIndex.intValue > 0) focusedIndex.intValue--
                true
            }
            Key.DirectionDown -> {
                if (focusedIndex.intValue < options.size - 1) focusedIndex.intValue++
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                // getOrNull skips the click when the list is empty or the index is out of range.
                options.getOrNull(focusedIndex.intValue)?.onClick?.invoke()
                true
            }
            else -> false
        }
    }
}
