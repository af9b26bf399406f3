/*
 * Turns key-down events from the context menu list into dismissal, focus movement or action
 * dispatch. The focused index lives in a MutableIntState that the caller shares, so the caller
 * sees focus changes.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key handler for the context menu list: Back/Escape dismiss, Up/Down move the
 * focused index, Enter/Center trigger the focused action.
 */
internal class ContextMenuContextMenuClosure5x1x1(
    private val onDismiss: () -> Unit,
    private val actions: List<ContextAction>,
    private val focusedIndex: MutableIntState,
    private val onAction: (ContextAction) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types return false, so each physical press acts only once.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.Back, Key.Escape -> {
                onDismiss()
                true
            }
            Key.DirectionUp -> {
                // Focus stops at the first item rather than wrapping, but the key is still
                // consumed at index 0.
                if (focusedIndex.intValue > 0) {
                    focusedIndex.intValue = focusedIndex.intValue - 1
                }
                true
            }
            Key.DirectionDown -> {
                // With an empty list, actions.size - 1 is -1, so the index never moves.
                if (focusedIndex.intValue < actions.size - 1) {
                    focusedIndex.intValue = focusedIndex.intValue + 1
                }
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                // getOrNull turns an out-of-range index, such as 0 on an empty list, into a
                // consumed no-op.
                actions.getOrNull(focusedIndex.intValue)?.let { onAction(it) }
                true
            }
            else -> false
        }
    }
}
