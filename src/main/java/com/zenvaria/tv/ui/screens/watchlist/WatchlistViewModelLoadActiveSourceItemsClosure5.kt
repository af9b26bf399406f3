/*
 * Runs as a suspend lambda on a coroutine scope, fetching one tracker list through the service
 * that matches its provider and key. The fetch is wrapped in runCatching, so a thrown error
 * becomes a provider-specific error message instead of cached items. On success it writes the view
 * model's shared cache under cacheKey before it touches the UI. Each UI write happens only while
 * this list is still the selected source.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

// Loads the items of the active tracker list, enriches them with playback progress and then
// hydrates them in batches, publishing each stage to the UI state while the source is selected.
internal class WatchlistViewModelLoadActiveSourceItemsClosure5(
    private val activeSource: WatchlistSourceItem,
    private val viewModel: WatchlistViewModel,
    private val forceRefresh: Boolean,
    private val cacheKey: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The cast sits outside runCatching, so callers must pass a TrackerList; any other source
        // throws before the error path.
        val trackerList = activeSource as WatchlistSourceItem.TrackerList
        val result = runCatching {
            val rawItems = when (trackerList.provider) {
                TrackerLibraryProvider.SIMKL -> viewModel.simklSyncService.getLibraryItems(trackerList.listKey, forceRefresh)
                TrackerLibraryProvider.TRAKT -> if (trackerList.listKey == "__watchlist__") {
                    viewModel.traktRepository.libraryWatchlist()
                } else {
                    viewModel.traktRepository.libraryPersonalListItems(trackerList.listKey)
                }
                TrackerLibraryProvider.MDBLIST -> when {
                    trackerList.listKey == "__mdblist_status__" -> {
                        viewModel.personalListsRepository.mdbListLibraryLists()
                        // This branch bumps trackerListsReload by one and yields null, so the
                        // status key loads no items.
                        viewModel.trackerListsReload.value = viewModel.trackerListsReload.value + 1
                        null
                    }
                    else -> trackerList.listKey.toLongOrNull()?.let { viewModel.personalListsRepository.mdbListItems(it) }
                }
                TrackerLibraryProvider.WETRAKR -> when {
                    trackerList.listKey.startsWith("list:") -> {
                        // For example, list:42 gives 42, while a non-numeric suffix gives null
                        // and, through orEmpty, an empty list.
                        val listId = trackerList.listKey.removePrefix("list:").toLongOrNull()
                        listId?.let { viewModel.personalListsRepository.weTrakrListItems(it) }
                    }
                    else -> viewModel.weTrakr.getLibraryItems(trackerList.listKey, forceRefresh)
                }
            }.orEmpty()
            // sourceOrder records fetch position, so the third item gets 2; the hydration merge
            // keeps this value.
            rawItems.mapIndexed { index, item -> item.copy(sourceOrder = index) }
        }
        result.onSuccess { loadedItems ->
            val items = viewModel.enrichWithPlaybackProgress(loadedItems)
            viewModel.sourceItemsCache[cacheKey] = items
            // The cache is updated regardless, but the UI changes only if the user has not
            // switched sources during the load.
            if (viewModel._uiState.value.selectedSourceId == trackerList.id) {
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    isLoading = false,
                    movies = items.filter { it.mediaType == MediaType.MOVIE },
                    tvShows = items.filter { it.mediaType == MediaType.TV },
                    error = null,
                )
                // Only the first 12 items get logos requested here.
                viewModel.fetchLogos(items.take(12))
            }
            items.chunked(60).forEach { chunk ->
                val hydratedChunk = viewModel.hydrateTrackerItems(chunk)
                // If two hydrated items share a key, associateBy keeps the last one.
                val hydratedByKey = hydratedChunk.associateBy { watchlistLogoKey(it) }
                // Rereading the cache on every chunk keeps earlier merges; 150 items run as chunks
                // of 60, 60 and 30.
                val current = viewModel.sourceItemsCache[cacheKey].orEmpty()
                // Hydrated copies take over each item, but progress, watched state, order and
                // progress visibility come from the cached item.
                val merged = current.map { item ->
                    hydratedByKey[watchlistLogoKey(item)]
                        ?.copy(
                            progress = item.progress,
                            isWatched = item.isWatched,
                            sourceOrder = item.sourceOrder,
                            showPlaybackProgress = item.showPlaybackProgress,
                        )
                        ?: item
                }
                viewModel.sourceItemsCache[cacheKey] = merged
                if (viewModel._uiState.value.selectedSourceId == trackerList.id) {
                    viewModel._uiState.value = viewModel._uiState.value.copy(
                        movies = merged.filter { it.mediaType == MediaType.MOVIE },
                        tvShows = merged.filter { it.mediaType == MediaType.TV },
                    )
                }
            }
        }
        // On failure the cache keeps any older entry, and loading stops with an error only for the
        // selected list.
        result.exceptionOrNull()?.let { e ->
            if (viewModel._uiState.value.selectedSourceId == trackerList.id) {
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    isLoading = false,
                    error = viewModel.trackerLoadError(trackerList.provider, e),
                )
            }
        }
    }
}
