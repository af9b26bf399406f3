/*
 * Wraps ranking as a suspend lambda taking a scope, which goes unused. Only response.items are
 * ranked, so no other part of the search results reaches the returned list.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.MediaSearchResults
import kotlinx.coroutines.CoroutineScope

/** Ranks the items of [response] for [query] with [rankSearchResults]. */
internal class SearchViewModelSearchSortedClosure1x1(
    private val query: String,
    private val response: MediaSearchResults,
) : suspend (CoroutineScope) -> List<MediaItem> {
    override suspend fun invoke(scope: CoroutineScope): List<MediaItem> =
        rankSearchResults(query, response.items)
}
