/*
 * Click action for a group row of the picker.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

/** Opens a group; focus goes to the new list's first row once it is built. */
internal class MultiviewPickerMultiviewPickerClosure2x3x3x1x2x5x1(
    private val row: PickerRow.Group,
    private val openGroupState: MutableState<String?>,
    private val placedFocusState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Groups are identified by name.
        openGroupState.value = row.group.name
        // Raises the flag that asks for focus to be placed in the rebuilt list.
        placedFocusState.value = true
    }
}
