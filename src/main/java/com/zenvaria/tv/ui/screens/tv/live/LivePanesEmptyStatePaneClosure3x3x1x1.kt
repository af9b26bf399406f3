/*
 * Key handler for an empty pane: a key-down of Up is consumed, calling onMoveUp when given; every
 * other event returns false.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class LivePanesEmptyStatePaneClosure3x3x1x1(
    private val onMoveUp: (() -> Unit)?,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        if (event.key == Key.DirectionUp) {
            onMoveUp?.invoke()
            // Consumed even when onMoveUp is null.
            return true
        }
        return false
    }
}
