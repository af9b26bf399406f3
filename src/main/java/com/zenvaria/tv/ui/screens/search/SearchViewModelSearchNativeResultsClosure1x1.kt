/*
 * Exposes the repository's native addon search as a suspend lambda taking a scope. The scope is
 * ignored, the query passes through unchanged, and the repository's list is returned as is.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

/** Native-catalog hits from [com.zenvaria.tv.data.repository.MediaRepository.searchNativeAddonItems]. */
internal class SearchViewModelSearchNativeResultsClosure1x1(
    private val viewModel: SearchViewModel,
    private val query: String,
) : suspend (CoroutineScope) -> List<MediaItem> {
    override suspend fun invoke(scope: CoroutineScope): List<MediaItem> =
        viewModel.mediaRepository.searchNativeAddonItems(query)
}
