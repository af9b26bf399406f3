/*
 * Turns key events into focus moves and actions for six control slots, whose focused slot lives in
 * a shared MutableIntState that the handler reads and writes. The handler reacts only on non-touch
 * devices and only to KeyDown events. Up and down walk a vertical order: 0, then 1, then the row
 * of 2 to 4, then 5. Left and right move only within that row. Enter or center activates slots 2
 * to 5.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// D-pad navigation for the e-mail/password modal; Back/Escape dismiss, Enter activates the focused control.
internal class CloudAuthModalsCloudEmailPasswordModalClosure4x1x1x1(
    private val touchDevice: Boolean,
    private val onDismiss: () -> Unit,
    private val onSignIn: () -> Unit,
    private val onCreateAccount: () -> Unit,
    private val effectiveOpenPrivacy: () -> Unit,
    private val focusedIndexDelegate: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Returning false leaves the event unconsumed for other handlers.
        if (touchDevice) return false
        if (event.type != KeyEventType.KeyDown) return false
        when (event.key) {
            Key.Back, Key.Escape -> { onDismiss(); return true }
            Key.DirectionUp -> {
                // For example, pressing up from 4 returns to 1, not 3, because slots 2 to 4 share
                // one row under 1; any unlisted value stays as it is.
                focusedIndexDelegate.intValue = when (focusedIndexDelegate.intValue) {
                    1 -> 0
                    2, 3, 4 -> 1
                    5 -> 3
                    else -> focusedIndexDelegate.intValue
                }
                // Arrow keys are consumed even when focus does not change, so they do not
                // propagate further.
                return true
            }
            Key.DirectionDown -> {
                focusedIndexDelegate.intValue = when (focusedIndexDelegate.intValue) {
                    0 -> 1
                    1 -> 2
                    2, 3, 4 -> 5
                    else -> focusedIndexDelegate.intValue
                }
                return true
            }
            Key.DirectionLeft -> {
                focusedIndexDelegate.intValue = when (focusedIndexDelegate.intValue) {
                    3 -> 2
                    4 -> 3
                    else -> focusedIndexDelegate.intValue
                }
                return true
            }
            Key.DirectionRight -> {
                focusedIndexDelegate.intValue = when (focusedIndexDelegate.intValue) {
                    2 -> 3
                    3 -> 4
                    else -> focusedIndexDelegate.intValue
                }
                return true
            }
            Key.Enter, Key.DirectionCenter -> {
                // Slots 0 and 1 have no action here, so they return false and leave the event
                // unconsumed.
                return when (focusedIndexDelegate.intValue) {
                    2 -> { onDismiss(); true }
                    3 -> { onSignIn(); true }
                    4 -> { onCreateAccount(); true }
                    5 -> { effectiveOpenPrivacy(); true }
                    else -> false
                }
            }
        }
        return false
    }
}
