/*
 * Re-marks watched items across the search screen's state as a suspend function of a coroutine
 * scope that it never uses. Every list is rebuilt inside one update of the shared state flow, so
 * readers never see a mix of refreshed and stale lists.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class SearchViewModelRefreshWatchedMarksClosure1x3(
        private val model: SearchViewModel,
        private val isWatched: (MediaItem) -> Boolean
    ) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Re-apply watched marks to every list held in the UI state.
        model._uiState.update { s0 ->
            val newTrending = model.markWatchedRows(s0.discoverCategories, isWatched)
            val newAllMovies = model.markWatched(s0.discoverGridItems, isWatched)
            // update may rerun this lambda on a concurrent write, so all marking is recomputed
            // from the latest state.
            s0.copy(
                results = model.markWatched(s0.results, isWatched),
                movieResults = model.markWatched(s0.movieResults, isWatched),
                tvResults = model.markWatched(s0.tvResults, isWatched),
                personResults = model.markWatchedRows(s0.personResults, isWatched),
                discoverCategories = newTrending,
                discoverGridItems = newAllMovies,
                aiResults = model.markWatched(s0.aiResults, isWatched)
            )
        }
    }
}
