package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull

/** Pre-fetches logo URLs for the first distinct items of the discover categories and merges them into the UI state. */
internal class SearchViewModelLoadDiscoverRowsClosure1x3(
    private val categories: List<Category>,
    private val model: SearchViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no categories or no items, the map is empty and the state is updated with nothing
        // added.
        val items = categories.flatMap { it.items }
        // At most three logo lookups run at the same time.
        val gate = Semaphore(3)
        // Only the first 24 distinct items get a logo lookup.
        val logos = items.distinctBy { "${it.mediaType}_${it.id}" }.take(24).map { item ->
            scope.async {
                // Same key as the distinctBy above; media type and id together keep a movie and a
                // show with equal ids apart.
                val key = "${item.mediaType}_${item.id}"
                val logoUrl = gate.withPermit {
                    try {
                        // A lookup that takes over 2 seconds yields null, so one slow item cannot
                        // hold a permit and stall the other lookups.
                        withTimeoutOrNull(2_000L, SearchViewModelLoadDiscoverRowsLogosLogoClosure1x3x1x1x1x1(model, item))
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so cancelling the scope stops every lookup; any
                        // other exception only drops this item's logo.
                        throw e
                    } catch (_: Exception) {
                        null
                    }
                }
                // Null or blank results are neither cached nor put in the map, so the state keeps
                // any logo it already had for that key.
                if (!logoUrl.isNullOrBlank()) {
                    model.mediaRepository.cacheLogoUrl(item.mediaType, item.id, logoUrl)
                    key to logoUrl
                } else null
            }
        }.awaitAll().filterNotNull().toMap()
        // update retries on conflict, so a concurrent write to the state is not lost.
        model._uiState.update { state ->
            state.copy(discoverLogoUrls = state.discoverLogoUrls + logos)
        }
    }
}
