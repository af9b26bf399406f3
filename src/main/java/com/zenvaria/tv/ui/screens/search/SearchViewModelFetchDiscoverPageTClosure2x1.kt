/*
 * Holds a discover request and a TV genre string, then runs the TV fetch when invoked as a suspend
 * function of a CoroutineScope.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem

import kotlinx.coroutines.CoroutineScope

/** Fetch TV results for the discover request. */
internal class SearchViewModelFetchDiscoverPageTClosure2x1(
    private val model: SearchViewModel,
    private val request: SearchViewModel.DiscoverRequest,
    private val tvGenres: String?
) : suspend (CoroutineScope) -> List<MediaItem> {

    /**
     * The result comes straight from discoverTvFor, using the stored request and genres.
     */
    override suspend fun invoke(scope: CoroutineScope): List<MediaItem> =
        model.discoverTvFor(request, tvGenres)
}
