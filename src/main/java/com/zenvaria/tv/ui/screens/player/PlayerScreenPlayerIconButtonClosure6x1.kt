/*
 * Acts as a Compose key-event handler. Each event is first filtered by its type and then
 * dispatched on its key to one of five callbacks. The Boolean result tells Compose whether the
 * event was consumed.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Maps D-pad and confirm key presses on a player icon button to its callbacks. */
internal class PlayerScreenPlayerIconButtonClosure6x1(
    private val onClick: () -> Unit,
    private val onLeftKey: () -> Unit,
    private val onRightKey: () -> Unit,
    private val onUpKey: () -> Unit,
    private val onDownKey: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down events count, so each press fires its callback once. Key-up and other
        // event types return false and pass through unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            // Enter and the D-pad center key both count as confirm and run the same click
            // callback.
            Key.Enter, Key.DirectionCenter -> {
                onClick()
                true
            }
            Key.DirectionLeft -> {
                onLeftKey()
                true
            }
            Key.DirectionRight -> {
                onRightKey()
                true
            }
            Key.DirectionUp -> {
                onUpKey()
                true
            }
            Key.DirectionDown -> {
                onDownKey()
                true
            }
            else -> false
        }
    }
}
