/*
 * Loads the first page of one custom catalog while holding a permit from the shared semaphore. It
 * stores the resulting category and its pagination state under the catalog id, then asks the view
 * model for a throttled publish of the merged rows. The publish reads the whole shared loadedById
 * map, so it also includes catalogs whose jobs finished earlier.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal class HomeViewModelLoadCustomCatalogsIncrementallyJobsClosure1x1x1(
    private val catalogSemaphore: Semaphore,
    private val loadedById: ConcurrentHashMap<String, Category>,
    private val catalog: CatalogConfig,
    private val viewModel: HomeViewModel,
    private val lastCustomCatalogPublishMs: AtomicReference<Long?>,
    private val customIds: Set<String>,
    private val existingCustomById: Map<String, Category>,
    private val baseById: Map<String, Category>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The permit limits how many catalog loads run at once. It is still held during the
        // publish call, so publishing counts against the same limit.
        catalogSemaphore.withPermit {
            // Any exception from the page load becomes null and takes the empty branch below.
            val firstPage = runCatching {
                viewModel.mediaRepository.loadCustomCatalogPage(catalog, 0, viewModel.catalogInitialLimit(catalog))
            }.getOrNull()
            if (firstPage != null && firstPage.items.isNotEmpty()) {
                val cat = viewModel.withTop10CapIfNeeded(Category(catalog.id, catalog.title, firstPage.items))
                loadedById[catalog.id] = cat
                // loadedCount is the size after the top-10 cap. If the page has no nextOffset and
                // 20 items remain after the cap, the next request starts at offset 20.
                viewModel.categoryPaginationStates[catalog.id] = HomeViewModel.CategoryPaginationState(
                    loadedCount = cat.items.size,
                    hasMore = firstPage.hasMore && !viewModel.isHardCappedTop10Catalog(catalog.id),
                    nextOffset = (firstPage.nextOffset ?: cat.items.size)
                )
            } else {
                // A failed or empty first page still registers the catalog, with nothing to paginate
                loadedById[catalog.id] = Category(catalog.id, catalog.title, emptyList())
                viewModel.categoryPaginationStates[catalog.id] = HomeViewModel.CategoryPaginationState(
                    loadedCount = 0,
                    hasMore = false
                )
            }
            viewModel.publishMergedThrottled(lastCustomCatalogPublishMs, customIds, loadedById, existingCustomById, baseById)
        }
    }
}
