package com.zenvaria.tv.ui.screens.profile

import android.view.KeyEvent as AndroidKeyEvent
import android.widget.EditText
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * Handles the right-arrow on the name field as a "jump to first avatar"
 * shortcut. While the focused EditText's cursor has somewhere to move
 * to, right-arrow stays with the EditText so the user can edit the
 * name in place.
 */
internal class ProfileDialogsProfileDialogContentClosure5x2x2x1x1(
    private val thisRow: RowScope,
    private val editTextRef: MutableState<EditText?>,
    private val firstAvatarFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type != KeyEventType.KeyDown ||
            keyEvent.nativeKeyEvent.keyCode != AndroidKeyEvent.KEYCODE_DPAD_RIGHT) {
            return false
        }
        val editText = editTextRef.value
        // The shortcut yields only when the EditText has focus and selectionEnd is before the end
        // of the text. A null text counts as length 0, so the cursor is treated as being at the
        // end.
        val cursorBeforeEnd = editText != null &&
            editText.hasFocus() &&
            editText.selectionEnd < (editText.text?.length ?: 0)
        return if (cursorBeforeEnd) {
            false
        } else {
            // The key counts as consumed only if requestFocus did not throw. If it throws, false
            // lets the event continue to other handlers.
            runCatching { firstAvatarFocusRequester.requestFocus() }.isSuccess
        }
    }
}
