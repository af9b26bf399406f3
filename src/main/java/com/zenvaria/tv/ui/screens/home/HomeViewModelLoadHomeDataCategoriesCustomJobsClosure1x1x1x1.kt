/*
 * Fetches the first page of one custom catalog while holding a permit from a shared semaphore,
 * publishes the row on the main thread if the home load is still current, and returns the category
 * to the caller. Errors other than cancellation become null.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class HomeViewModelLoadHomeDataCategoriesCustomJobsClosure1x1x1x1(
    private val customSemaphore: Semaphore,
    private val viewModel: HomeViewModel,
    private val cfg: CatalogConfig,
    private val requestId: Long
) : suspend (CoroutineScope) -> Category? {
    override suspend fun invoke(scope: CoroutineScope): Category? {
        // Acquired outside the try block, so a wait that is cancelled never releases a permit it
        // did not get.
        customSemaphore.acquire()
        try {
            val pageLimit = viewModel.catalogInitialLimit(cfg)
            val pageResult = viewModel.mediaRepository.loadCustomCatalogPage(cfg, 0, pageLimit)
            if (pageResult.items.isEmpty()) return null
            val cat = viewModel.withTop10CapIfNeeded(
                Category(cfg.id, cfg.title, pageResult.items)
            )
            withContext(Dispatchers.Main) {
                // A stale request leaves the UI untouched, but the category is still returned.
                if (requestId == viewModel.loadHomeRequestId) {
                    viewModel.updateMobileCategoryRow(
                        cfg.id,
                        cat,
                        pageResult.hasMore && !viewModel.isHardCappedTop10Catalog(cfg.id),
                        pageResult.nextOffset
                    )
                }
            }
            return cat
        } catch (e: Exception) {
            // Rethrown so that coroutine cancellation still propagates instead of being swallowed
            // as null.
            if (e is CancellationException) throw e
            return null
        } finally {
            customSemaphore.release()
        }
    }
}
