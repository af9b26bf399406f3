/*
 * Flow collector that passes each emitted list to the callback currently held in the state.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

/** Forwards each list of visible items to the latest callback. */
internal class CollectionItemsGridVisibleDetails(
    private val latestOnVisibleDetailsChanged: State<(List<com.zenvaria.tv.data.model.MediaItem>) -> Unit>,
) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        // The state is read on every emission, so a callback replaced after collection began still
        // receives the lists.
        latestOnVisibleDetailsChanged.value.invoke(value)
    }
}
