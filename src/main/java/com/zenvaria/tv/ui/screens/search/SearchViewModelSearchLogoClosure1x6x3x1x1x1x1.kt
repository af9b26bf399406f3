/*
 * Wraps one media item's logo URL lookup as a suspend function of an unused scope, returning the
 * repository's nullable result.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

internal class SearchViewModelSearchLogoClosure1x6x3x1x1x1x1(
        private val model: SearchViewModel,
        private val item: MediaItem
    ) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? =
        model.mediaRepository.getLogoUrl(item.mediaType, item.id)
}
