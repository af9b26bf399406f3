package com.zenvaria.tv.ui.screens.collections

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Honor a pending focus request for this item, then clear it. Waits briefly
 * before requesting focus; a failed focus request is ignored.
 */
internal class CollectionDetailsScreenCollectionItemsGridClosure4x5x1x2x1x1x11x1x1(
    private val pendingFocusIndex: Int,
    private val index: Int,
    private val onClearPendingFocus: () -> Unit,
    private val itemFocusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (pendingFocusIndex != index) return
        // Every item runs this effect, but only the one whose index matches the pending request
        // acts; the rest return without clearing it.
        delay(50)
        // A focus request can throw when the node is not attached yet, so failure is swallowed and
        // the request is still cleared below.
        runCatching { itemFocusRequester.requestFocus() }
        onClearPendingFocus()
    }
}
