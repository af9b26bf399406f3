/*
 * Moves focus into the picker's rebuilt list when a group change asked for it, then clears the
 * request.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * After a row opened or left a group, puts focus back into the new list: on its first row, or on
 * the search field when the list is empty.
 */
internal class MultiviewPickerMultiviewPickerClosure2x2x1(
    private val rowsState: State<List<PickerRow>?>,
    private val restoreFocus: MutableState<Boolean>,
    private val firstRowFocus: FocusRequester,
    private val searchFocus: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Null rows mean the list is not built yet; returning before the flag is cleared keeps the
        // request pending for a later call.
        val rows = rowsState.value ?: return
        if (!restoreFocus.value) return
        // Cleared before the request, so a request that throws is not tried again.
        restoreFocus.value = false
        // requestFocus throws while the target is not attached yet; focus is then left as it is.
        try {
            if (rows.isNotEmpty()) firstRowFocus.requestFocus() else searchFocus.requestFocus()
        } catch (_: Throwable) {
        }
    }
}
