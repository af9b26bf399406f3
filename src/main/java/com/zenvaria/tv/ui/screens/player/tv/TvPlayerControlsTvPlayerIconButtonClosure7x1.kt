/*
 * Key handler for a player icon button that sends enter or center to onClick and each D-pad
 * direction to its own callback, consuming those keys on key-down.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TvPlayerControlsTvPlayerIconButtonClosure7x1(
    private val onClick: () -> Unit,
    private val onLeftKey: () -> Unit,
    private val onRightKey: () -> Unit,
    private val onUpKey: () -> Unit,
    private val onDownKey: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean =
        if (keyEvent.type == KeyEventType.KeyDown) {
            when (keyEvent.key) {
                // Enter and DirectionCenter both activate the button, so either key serves as
                // select.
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
        } else false
}
