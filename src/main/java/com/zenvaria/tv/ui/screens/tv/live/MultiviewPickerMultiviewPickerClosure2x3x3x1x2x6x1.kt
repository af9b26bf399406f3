/*
 * Click action for the Back row of an open group.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

/** The Back row leaves the open group for the group list. */
internal class MultiviewPickerMultiviewPickerClosure2x3x3x1x2x6x1(
    private val openGroupState: MutableState<String?>,
    private val placedFocusState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Null means no group is open, so the group list shows; the flag again asks for focus in
        // the new list.
        openGroupState.value = null
        placedFocusState.value = true
    }
}
