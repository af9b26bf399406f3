/*
 * A suspending block that ignores its scope and only asks the Trakt repository to initialize its
 * watched cache.
 */
package com.zenvaria.tv.ui.screens.search

import kotlinx.coroutines.CoroutineScope

internal class SearchViewModelRefreshWatchedMarksClosure1x1(
    private val model: SearchViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.traktRepository.initializeWatchedCache()
    }
}
