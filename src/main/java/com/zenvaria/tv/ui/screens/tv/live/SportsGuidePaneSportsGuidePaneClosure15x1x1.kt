/*
 * Key handler that claims each Up key-down, but only outside touch mode and only when onExitUp is
 * set. It tries to move focus up and calls onExitUp when nothing above can take focus.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SportsGuidePaneSportsGuidePaneClosure15x1x1(
    private val touch: Boolean,
    private val onExitUp: (() -> Unit)?,
    private val focusManager: FocusManager,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Returning false leaves the event for other handlers.
        if (touch || onExitUp == null || event.type != KeyEventType.KeyDown || event.key != Key.DirectionUp) {
            return false
        }

        // moveFocus returns false when no focus target lies above, which is the edge that exits
        // the pane.
        if (!focusManager.moveFocus(FocusDirection.Up)) {
            onExitUp()
        }
        return true
    }
}
