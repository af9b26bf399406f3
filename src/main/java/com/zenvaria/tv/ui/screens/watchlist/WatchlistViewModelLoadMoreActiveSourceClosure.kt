/*
 * Loads the next page of up to 60 items for the selected catalog or home-server source and appends
 * only items not already shown. It then advances that source's paging state. Results are stored
 * under cacheKey in sourceItemsCache and sourcePageStates whichever source is selected. The
 * visible UI state changes only if that source is still selected when the page arrives.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.HomeServerLibrarySort
import com.zenvaria.tv.ui.screens.home.ToastType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class WatchlistViewModelLoadMoreActiveSourceClosure(
    private val activeSource: WatchlistSourceItem,
    private val viewModel: WatchlistViewModel,
    private val pageState: SourcePageState,
    private val currentItems: List<MediaItem>,
    private val cacheKey: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            val pageResult = runCatching {
                // Both branches request 60 items starting at the stored offset; any other source
                // type ends the call without touching cache or paging state.
                when (activeSource) {
                    is WatchlistSourceItem.Catalog -> mediaRepository.loadCustomCatalogPage(
                        config = activeSource.config,
                        offset = pageState.nextOffset,
                        pageSize = 60
                    )
                    is WatchlistSourceItem.HomeServer -> mediaRepository.loadHomeServerLibraryPage(
                        source = activeSource.candidate.sourceRef,
                        offset = pageState.nextOffset,
                        limit = 60,
                        sort = HomeServerLibrarySort.RECENTLY_ADDED
                    )
                    else -> return
                }
            }.getOrElse { error ->
                if (error is CancellationException) throw error
                // On failure the offset and hasMore stay as they were and only isLoading clears,
                // so a later call requests the same page again.
                sourcePageStates[cacheKey] = pageState.copy(
                    isLoading = false
                )
                // Error and toast appear only if the user has not switched sources meanwhile; both
                // fall back to the connection-failed string when the exception has no message.
                if (_uiState.value.selectedSourceId == cacheKey) {
                    _uiState.value = _uiState.value.copy(
                        error = error.message ?: context.getString(R.string.homeserver_connection_failed),
                        toastMessage = error.message ?: context.getString(R.string.homeserver_connection_failed),
                        toastType = ToastType.ERROR,
                        isLoadingMore = false
                    )
                }
                return
            }

            // Skip items that are already shown for this source
            val existing = currentItems.mapTo(hashSetOf()) { item -> homeServerItemKey(item) }
            val uniqueItems = pageResult.items.filter { item -> homeServerItemKey(item) !in existing }
            val enrichedItems = enrichWithPlaybackProgress(uniqueItems)
            val merged = currentItems + enrichedItems
            sourceItemsCache[cacheKey] = merged

            // Without a server offset, the next one counts every returned item, duplicates
            // included: offset 60 plus 40 items gives 100.
            val nextOffset = pageResult.nextOffset ?: (pageState.nextOffset + pageResult.items.size)
            // Paging stops when the offset did not advance, so a page that reports hasMore but
            // returns nothing cannot request offset 60 forever.
            val nextHasMore = pageResult.hasMore && nextOffset > pageState.nextOffset
            sourcePageStates[cacheKey] = SourcePageState(
                hasMore = nextHasMore,
                nextOffset = nextOffset
            )

            // Only movie and TV items reach the two rows; other media types stay cached but are
            // not shown.
            if (_uiState.value.selectedSourceId == cacheKey) {
                _uiState.value = _uiState.value.copy(
                    movies = merged.filter { it.mediaType == MediaType.MOVIE },
                    tvShows = merged.filter { it.mediaType == MediaType.TV },
                    error = null,
                    hasMoreActiveSourceItems = nextHasMore,
                    isLoadingMore = false
                )
                // Logos are requested only for the first 12 newly added items.
                fetchLogos(enrichedItems.take(12))
            }
        }
    }
}

/**
 * Items count as duplicates only when source ref, server item id, media type and id all match.
 */
private fun homeServerItemKey(item: MediaItem): String {
    return "${item.homeServerSourceRef}:${item.homeServerItemId}:${item.mediaType}:${item.id}"
}
