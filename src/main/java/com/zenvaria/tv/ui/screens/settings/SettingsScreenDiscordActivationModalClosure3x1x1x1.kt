/*
 * Dismisses the modal on a back or escape key press and consumes it; key-up events and all other
 * keys return false and are left unconsumed.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SettingsScreenDiscordActivationModalClosure3x1x1x1(
    private val onDismiss: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.Back, Key.Escape -> { onDismiss(); true }
            else -> false
        }
    }
}
