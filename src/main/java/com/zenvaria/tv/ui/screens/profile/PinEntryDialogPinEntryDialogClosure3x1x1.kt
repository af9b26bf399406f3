package com.zenvaria.tv.ui.screens.profile

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * Handles digit and delete keys for the PIN entry dialog.
 *
 * Digits (top row or numpad) are appended to the PIN being edited, and
 * delete removes its last character. On touch devices the handler
 * does nothing and lets the event pass.
 */
internal class PinEntryDialogPinEntryDialogClosure3x1x1(
    private val isTouchDevice: Boolean,
    private val isSetup: Boolean,
    private val isConfirmingSetup: MutableState<Boolean>,
    private val confirmPin: MutableState<String>,
    private val pinInput: MutableState<String>,
    private val errorMessage: MutableState<String>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (isTouchDevice) return false
        val keyCode = keyEvent.nativeKeyEvent.keyCode
        // Top-row KEYCODE_0..9 and numpad keys are separate contiguous ranges, so each is offset
        // from its own zero. For example, NUMPAD_7 minus NUMPAD_0 gives 7.
        val digit = when (keyCode) {
            in AndroidKeyEvent.KEYCODE_0..AndroidKeyEvent.KEYCODE_9 -> keyCode - AndroidKeyEvent.KEYCODE_0
            in AndroidKeyEvent.KEYCODE_NUMPAD_0..AndroidKeyEvent.KEYCODE_NUMPAD_9 -> keyCode - AndroidKeyEvent.KEYCODE_NUMPAD_0
            else -> null
        }
        val isBackspace = keyCode == AndroidKeyEvent.KEYCODE_DEL
        if (digit == null && !isBackspace) return false
        // Key-up events of handled keys are consumed without changing the PIN.
        if (keyEvent.type != KeyEventType.KeyDown) return true

        // While a new PIN is being set up and its confirmation is being entered, keys edit
        // confirmPin; otherwise they edit pinInput.
        val target = if (isSetup && isConfirmingSetup.value) confirmPin else pinInput
        val current = target.value
        val updated = if (isBackspace) {
            current.dropLast(1)
        } else {
            (current + digit.toString()).take(5)
        }
        target.value = updated
        // Any edit, including a delete on an empty PIN, clears the previous error.
        errorMessage.value = ""
        return true
    }
}
