/*
 * Adapts the repository's people-aware search to a suspend lambda taking a scope. The scope goes
 * unused, and the repository's result set is returned without change.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.repository.MediaSearchResults
import kotlinx.coroutines.CoroutineScope

/** One search call that also covers people. */
internal class SearchViewModelSearchResponseClosure1x1(
    private val viewModel: SearchViewModel,
    private val query: String,
) : suspend (CoroutineScope) -> MediaSearchResults {
    override suspend fun invoke(scope: CoroutineScope): MediaSearchResults =
        viewModel.mediaRepository.searchWithPeople(query)
}
