/*
 * Key handler that only closes the context menu and lets every other key pass on unconsumed.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Dismisses the context menu on Back or Escape. */
internal class ContextMenuContextMenuClosure6x3x1(
    private val onDismiss: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Ignoring key-up means a single press calls onDismiss once.
        if (event.type != KeyEventType.KeyDown) return false
        return if (event.key == Key.Back || event.key == Key.Escape) {
            onDismiss()
            true
        } else {
            // Returning false leaves navigation and selection keys to other handlers.
            false
        }
    }
}
