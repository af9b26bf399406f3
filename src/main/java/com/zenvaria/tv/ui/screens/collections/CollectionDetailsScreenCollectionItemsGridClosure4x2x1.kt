/*
 * When the focused item is non-null, passes it to the preview callback held in the state; a null
 * item calls nothing. The callback is read from the state at run time, so a callback swapped in
 * after the effect started is the one used.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

/** Forwards the currently focused item to the preview callback. */
internal class CollectionDetailsScreenCollectionItemsGridClosure4x2x1(
    private val focusedItem: MediaItem?,
    private val latestPreviewChanged: State<(com.zenvaria.tv.data.model.MediaItem?) -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        focusedItem?.let { latestPreviewChanged.value.invoke(it) }
    }
}
