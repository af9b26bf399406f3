/*
 * Loads the next page of a collection tab when it is called. The catalog, tab and offset are fixed
 * at construction, and the call passes them on to the view model's page loader.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.repository.MediaRepository

internal class CollectionDetailsViewModelLoadMoreIfNeededNextClosure1x1(
    private val viewModel: CollectionDetailsViewModel,
    private val pageCatalog: CatalogConfig,
    private val tab: CollectionTab,
    private val nextOffset: Int
) : suspend () -> MediaRepository.CategoryPageResult {
    override suspend fun invoke(): MediaRepository.CategoryPageResult {
        // The last argument is the constant 12 and is not a captured value.
        return viewModel.loadCollectionPage(pageCatalog, tab, nextOffset, 12)
    }
}
