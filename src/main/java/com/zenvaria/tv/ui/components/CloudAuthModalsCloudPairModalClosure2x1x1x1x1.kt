/*
 * Maps key events onto two buttons whose focused index, 0 or 1, lives in a shared MutableIntState.
 * Left and right set the index directly rather than stepping it, so repeated presses stay on the
 * edge button.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// D-pad navigation between the pair modal's two buttons; Back/Escape dismiss.
internal class CloudAuthModalsCloudPairModalClosure2x1x1x1x1(
    private val onDismiss: () -> Unit,
    private val onUseEmailPassword: () -> Unit,
    private val focusedIndexDelegate: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so the matching KeyUp is never consumed.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.Back, Key.Escape -> { onDismiss(); true }
            Key.DirectionLeft -> { focusedIndexDelegate.intValue = 0; true }
            Key.DirectionRight -> { focusedIndexDelegate.intValue = 1; true }
            // Index 0 triggers dismiss, the same as Back; any other value set elsewhere returns
            // false.
            Key.Enter, Key.DirectionCenter -> {
                when (focusedIndexDelegate.intValue) {
                    0 -> { onDismiss(); true }
                    1 -> { onUseEmailPassword(); true }
                    else -> false
                }
            }
            else -> false
        }
    }
}
