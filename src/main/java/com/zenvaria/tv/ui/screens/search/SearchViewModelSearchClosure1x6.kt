/*
 * Launches two sibling jobs, one over the native results and one over the query, then one child
 * job per item in top that fetches that card's logo. Each logo job must hold a permit from the
 * shared slots semaphore, so no more logo lookups run at once than it has permits. A non-blank
 * result is merged into the view model's cardLogoUrls map.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Starts the native-result and suggestion jobs, then a slot-limited logo lookup for each of [top]. */
internal class SearchViewModelSearchClosure1x6(
    private val top: List<MediaItem>,
    private val nativeResults: Deferred<List<MediaItem>>,
    private val query: String,
    private val viewModel: SearchViewModel,
    private val slots: Semaphore,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch(block = SearchViewModelSearchClosure1x6x1(nativeResults, query, viewModel))
        scope.launch(block = SearchViewModelSearchClosure1x6x2(viewModel, query))
        for (item in top) {
            scope.launch {
                // Type and id together form the key, so equal ids of different media types map to
                // separate entries.
                val key = "${item.mediaType}_${item.id}"
                // Runs one card's logo lookup under the concurrency [slots] limiter; failures leave no logo.
                val logo = slots.withPermit {
                    try {
                        // A lookup running past 2000 ms yields null, so it frees its permit for
                        // the next card.
                        withTimeoutOrNull(2000L) {
                            withContext(Dispatchers.IO, SearchViewModelSearchLogoClosure1x6x3x1x1x1x1(viewModel, item))
                        }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so the scope can still stop this job; any other
                        // exception becomes a missing logo.
                        throw e
                    } catch (e: Exception) {
                        null
                    }
                }
                if (!logo.isNullOrBlank()) {
                    // The update call re-applies the copy if another logo job changed the state in
                    // between, so concurrent writes keep each other's keys.
                    viewModel._uiState.update { it.copy(cardLogoUrls = it.cardLogoUrls + (key to logo)) }
                }
            }
        }
    }
}
