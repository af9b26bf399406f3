/*
 * Fills one tab's item list in the view model's UI state, running as a coroutine block over a list
 * that was already fetched. It first checks the captured load generation. It then reads the
 * current state and returns early if that tab is no longer loading. Otherwise it keeps the items
 * of the tab's media type, merges them with enriched data and writes a copy of the state back.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

internal class CollectionDetailsViewModelLoadInitialTabPageClosure1x1x1(
    private val viewModel: CollectionDetailsViewModel,
    private val generation: Long,
    private val tab: CollectionTab,
    private val items: List<MediaItem>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.ensureCurrentLoad(generation)
        val currentState = viewModel._uiState.value
        val alreadyLoaded = when (tab) {
            CollectionTab.MOVIES -> !currentState.isLoadingMovies
            CollectionTab.SERIES -> !currentState.isLoadingSeries
        }
        if (alreadyLoaded) return
        // Only the items whose media type matches this tab are kept.
        val saturated = items.filter { it.mediaType == viewModel.mediaType(tab) }
        val enriched = viewModel.mergeEnrichedItems(saturated)
        // Only the tab's items list changes, and the loading flags keep the values read above.
        viewModel._uiState.value = when (tab) {
            CollectionTab.MOVIES -> currentState.copy(movieItems = enriched)
            CollectionTab.SERIES -> currentState.copy(seriesItems = enriched)
        }
    }
}
