/*
 * Awaits the optional native search results and merges them with the cached suggestions. It drops
 * duplicates, ranks the merged list against the query, caches the ranking and publishes it as the
 * main, movie and TV results. When the deferred is null or yields nothing, the state, the cache
 * and the pending recent search are all left as they are, including isLoading.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update

internal class SearchViewModelSearchClosure1x6x1(
        private val nativeResultsAsync: Deferred<List<MediaItem>>?,
        private val query: String,
        private val model: SearchViewModel
    ) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null deferred becomes an empty list, while await rethrows any failure of the deferred.
        val nativeResults = nativeResultsAsync?.let { deferred -> deferred.await() }
            .orEmpty()

        if (nativeResults.isNotEmpty()) {
            // Stop here if the search was cancelled meanwhile.
            scope.coroutineContext.ensureActive()
            // Cached entries come first, so for a pair found in both lists, such as MOVIE with id
            // 5, distinctBy keeps the cached copy.
            val merged = (model.cachedSuggestionResults + nativeResults)
                .distinctBy { it.mediaType to it.id }
            val ranked = rankSearchResults(query, merged)

            // Cache for the next suggestion poll
            model.cachedSuggestionResults = ranked

            // Publish as the main results.
            val rankedWithWatched = model.markWatched(ranked, model.watchedMatcher())
            // Movie and TV lists are filtered from the same marked list, so items of any other
            // type appear only in results.
            model._uiState.update { state ->
                state.copy(
                    isLoading = false,
                    results = rankedWithWatched,
                    movieResults = rankedWithWatched.filter { it.mediaType == MediaType.MOVIE },
                    tvResults = rankedWithWatched.filter { it.mediaType == MediaType.TV }
                )
            }

            // Only runs once there are native results to show.
            model.savePendingRecentSearch(query)
        }
    }
}
