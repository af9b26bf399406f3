/*
 * Handles hardware key events for the subtitle picker. Back or Escape dismisses it. Up and Down
 * move focus by one within the option list. Enter or Center selects the option at safeIndex. Only
 * key-down events are acted on, and those four kinds of key are always consumed.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SettingsScreenSubtitlePickerModalClosure2x3x1x1(
    private val onDismiss: () -> Unit,
    private val safeIndex: Int,
    private val onFocusChange: (Int) -> Unit,
    private val options: List<String>,
    private val onSelect: (String) -> Unit
) : ((KeyEvent) -> Boolean) {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Key-up events fall through to return false, so each press acts only once.
        if (keyEvent.type == KeyEventType.KeyDown) {
            val key = keyEvent.key
            when {
                key == Key.Back || key == Key.Escape -> {
                    onDismiss()
                    return true
                }
                // At the edges nothing moves, but the key is still consumed. For example, with 4
                // options and safeIndex 3, Down changes nothing and returns true.
                key == Key.DirectionUp -> {
                    if (safeIndex > 0) {
                        onFocusChange(safeIndex - 1)
                    }
                    return true
                }
                key == Key.DirectionDown -> {
                    if (safeIndex < options.size - 1) {
                        onFocusChange(safeIndex + 1)
                    }
                    return true
                }
                key == Key.Enter || key == Key.DirectionCenter -> {
                    // This guard keeps Enter from indexing into an empty list. It assumes
                    // safeIndex is already within the bounds of options.
                    if (options.isNotEmpty()) {
                        onSelect(options[safeIndex])
                    }
                    return true
                }
                else -> return false
            }
        }
        // Returning false lets other handlers receive key-up events and any unlisted keys.
        return false
    }

}
