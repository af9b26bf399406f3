/*
 * Looks up one media item's logo URL when invoked as a suspend function of a CoroutineScope.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem

import kotlinx.coroutines.CoroutineScope

/** Resolve the logo URL for one item. */
internal class SearchViewModelLoadDiscoverRowsLogosLogoClosure1x3x1x1x1x1(
    private val model: SearchViewModel,
    private val item: MediaItem
) : suspend (CoroutineScope) -> String? {

    /**
     * The lookup is keyed by the item's media type and id.
     */
    override suspend fun invoke(scope: CoroutineScope): String? =
        model.mediaRepository.getLogoUrl(item.mediaType, item.id)
}
