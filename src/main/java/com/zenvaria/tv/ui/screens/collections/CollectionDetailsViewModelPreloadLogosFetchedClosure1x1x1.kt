package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

// Pairs the item's "<mediaType>_<id>" key with its logo URL; null when no logo is available.
internal class CollectionDetailsViewModelPreloadLogosFetchedClosure1x1x1(
    private val item: MediaItem,
    private val viewModel: CollectionDetailsViewModel
) : suspend (CoroutineScope) -> Pair<String, String>? {
    override suspend fun invoke(scope: CoroutineScope): Pair<String, String>? {
        val key = "${item.mediaType}_${item.id}"
        // A failed logo request gives null here instead of throwing, so one item cannot fail the
        // whole preload.
        val logoUrl = viewModel.collectionResultOrNull {
            viewModel.mediaRepository.getLogoUrl(item.mediaType, item.id)
        }
        // Blank URLs are treated like missing ones.
        if (!logoUrl.isNullOrBlank()) return Pair(key, logoUrl)
        return null
    }
}
