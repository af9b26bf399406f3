/*
 * Turns key-downs from the remote or keyboard into moves through the input modal and actions on
 * it, using one focus index held in focusedIndex. The rows run in a fixed order: text fields, then
 * toggles, then a phone/paste row at fields.size + toggleFields.size, then cancel at that row plus
 * one and confirm at plus two. Up and down step between rows, Left and Right switch between cancel
 * and confirm or set phoneSlotFocused on the phone row, and Enter acts on the focused row. Every
 * path that ends in onDismiss or onConfirm calls hideKeyboardAll first.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.ClipboardManager
import com.zenvaria.tv.ui.components.anyEditTextFocused
import com.zenvaria.tv.ui.components.showKeyboardFor

internal class SettingsScreenInputModalClosure5x3x1x1(
    private val onDismiss: () -> Unit,
    private val fields: List<InputField>,
    private val totalItems: Int,
    private val phoneEnabled: Boolean,
    private val toggleFields: List<ToggleField>,
    private val onConfirm: () -> Unit,
    private val editTextRefs: List<EditText>,
    private val context: Context,
    private val view: View,
    private val phoneSlotFocused: MutableState<Boolean>,
    private val focusedIndex: MutableIntState,
    private val phoneRevealed: MutableState<Boolean>,
    private val clipboardManager: ClipboardManager,
    private val modalFocusRequester: FocusRequester,
    private val lastFocusedFieldIndex: MutableState<Int>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down is handled, so key-up and other event types return false and stay
        // unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        val k = this
        return when (event.key) {
            Key.Back, Key.Escape -> {
                val anyFocused = anyEditTextFocused(k.editTextRefs)
                // The first Back only hides the keyboard while an EditText has focus; a later
                // press with none focused also dismisses the modal.
                if (anyFocused) hideKeyboardAll(k.context, k.editTextRefs, k.view) else { hideKeyboardAll(k.context, k.editTextRefs, k.view); k.onDismiss() }
                true
            }
            Key.DirectionUp -> {
                // Moving vertically always clears the phone slot, so Enter on the phone row pastes
                // again until Right is pressed on it.
                k.phoneSlotFocused.value = false
                if (k.focusedIndex.value > 0) {
                    // The keyboard is hidden only when focus leaves a text-field row.
                    if (k.focusedIndex.value < k.fields.size) hideKeyboardAll(k.context, k.editTextRefs, k.view)
                    k.focusedIndex.value--
                }
                true
            }
            Key.DirectionDown -> {
                k.phoneSlotFocused.value = false
                // Focus stops at totalItems - 1; with 2 fields and 1 toggle, the rows are 0 to 5
                // and confirm is at 5 when totalItems is 6.
                if (k.focusedIndex.value < k.totalItems - 1) {
                    if (k.focusedIndex.value < k.fields.size) hideKeyboardAll(k.context, k.editTextRefs, k.view)
                    k.focusedIndex.value++
                }
                true
            }
            Key.DirectionLeft -> {
                // On the phone row Left clears the phone slot and Right sets it, but only when
                // phoneEnabled is true.
                if (k.phoneEnabled && k.focusedIndex.value == k.fields.size + k.toggleFields.size) {
                    k.phoneSlotFocused.value = false
                }
                // Left moves from confirm to cancel and Right moves back. On other rows the key is
                // still consumed without a move.
                if (k.focusedIndex.value == k.fields.size + k.toggleFields.size + 2) k.focusedIndex.value = k.fields.size + k.toggleFields.size + 1
                true
            }
            Key.DirectionRight -> {
                if (k.phoneEnabled && k.focusedIndex.value == k.fields.size + k.toggleFields.size) {
                    k.phoneSlotFocused.value = true
                }
                if (k.focusedIndex.value == k.fields.size + k.toggleFields.size + 1) k.focusedIndex.value = k.fields.size + k.toggleFields.size + 2
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                val fieldsCount = k.fields.size
                // With 2 fields, Enter on index 0 or 1 opens the keyboard for the EditText at that
                // same index.
                if (k.focusedIndex.value in 0 until fieldsCount) {
                    showKeyboardFor(k.editTextRefs, k.context, k.focusedIndex.value)
                    true
                } else if (k.focusedIndex.value in fieldsCount until fieldsCount + k.toggleFields.size) {
                    // Toggle field - flip boolean on Enter.
                    val toggleIdx = k.focusedIndex.value - fieldsCount
                    // The index is offset by the field count, so with 2 fields index 2 flips
                    // toggleFields[0].
                    val toggle = k.toggleFields[toggleIdx]
                    toggle.onValueChange(!toggle.value)
                    true
                } else if (k.focusedIndex.value == fieldsCount + k.toggleFields.size) {
                    // With the phone slot focused this row toggles the reveal;
                    // otherwise it pastes the clipboard.
                    if (k.phoneEnabled && k.phoneSlotFocused.value) {
                        k.phoneRevealed.value = !k.phoneRevealed.value
                    } else {
                        pasteClipboardIntoTarget(k.clipboardManager, k.fields, k.editTextRefs, k.modalFocusRequester, k.focusedIndex, k.lastFocusedFieldIndex)
                    }
                    true
                } else if (k.focusedIndex.value == fieldsCount + k.toggleFields.size + 1) {
                    // The keyboard is hidden before dismissal, as with confirm below.
                    hideKeyboardAll(k.context, k.editTextRefs, k.view)
                    k.onDismiss()
                    true
                } else if (k.focusedIndex.value == fieldsCount + k.toggleFields.size + 2) {
                    hideKeyboardAll(k.context, k.editTextRefs, k.view)
                    k.onConfirm()
                    true
                } else {
                    // An index past confirm leaves Enter unconsumed.
                    false
                }
            }
            else -> false
        }
    }
}
