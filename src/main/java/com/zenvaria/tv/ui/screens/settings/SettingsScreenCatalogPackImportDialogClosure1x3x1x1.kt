/*
 * Handles key presses for a two-button import confirmation dialog whose focus is held in
 * focusedIndex, where 0 is the confirm button and 1 the other one. Back and escape dismiss, left
 * and right move focus, and enter either confirms or dismisses.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.CatalogPackManifest

internal class SettingsScreenCatalogPackImportDialogClosure1x3x1x1(
    private val onDismiss: () -> Unit,
    private val isLoading: Boolean,
    private val error: String?,
    private val pendingPack: CatalogPackManifest?,
    private val onConfirm: (CatalogPackManifest) -> Unit,
    private val focusedIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up events return false, so each press acts only once.
        if (event.type != KeyEventType.KeyDown) return false
        when (event.key) {
            Key.Back, Key.Escape -> { onDismiss(); return true }
            Key.DirectionLeft -> { if (focusedIndex.intValue > 0) focusedIndex.intValue--; return true }
            Key.DirectionRight -> { if (focusedIndex.intValue < 1) focusedIndex.intValue++; return true }
            Key.Enter, Key.DirectionCenter -> {
                // While loading, enter is consumed but does nothing; with neither an error nor a
                // pending pack it also does nothing.
                if (!isLoading) {
                    if (error != null) { onDismiss() }
                    else if (pendingPack != null) {
                        if (focusedIndex.intValue == 0) onConfirm(pendingPack) else onDismiss()
                    }
                }
                return true
            }
            else -> return false
        }
    }
}
