package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Key handler bound to the whole dialog so a D-pad Back press
 *  anywhere inside dismisses without needing to first land focus on
 *  a button. Left/Right move between the buttons (0 = Delete, 1 = Cancel)
 *  and Enter/Center activates the focused one. */
internal class SettingsScreenCatalogPackDeleteConfirmDialogClosure1x3x1x1(
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
    private val focusedIndex: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so one press acts once; KeyUp and other types fall through
        // unhandled.
        if (event.type != KeyEventType.KeyDown) {
            return false
        }
        return when (event.key) {
            Key.Back, Key.Escape -> {
                onDismiss()
                true
            }
            Key.DirectionLeft -> {
                // The index is clamped to 0..1: Left stops at Delete and Right stops at Cancel,
                // and both keys are still consumed at the edge.
                if (focusedIndex.intValue > 0) {
                    focusedIndex.intValue = focusedIndex.intValue - 1
                }
                true
            }
            Key.DirectionRight -> {
                if (focusedIndex.intValue < 1) {
                    focusedIndex.intValue = focusedIndex.intValue + 1
                }
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                (if (focusedIndex.intValue == 0) onConfirm else onDismiss).invoke()
                true
            }
            else -> false
        }
    }
}
