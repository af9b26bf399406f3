/*
 * Loads the first page of one custom catalog as a home row. The items go into a Category that
 * passes through withTop10CapIfNeeded. If this request is still current, the row is pushed to the
 * mobile row state on the main thread, and the row is then returned. Empty pages and failures
 * other than cancellation yield null.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HomeViewModelLoadHomeDataCategoriesResultsClosure1x1x7x1x1x1(
    private val model: HomeViewModel,
    private val cfg: CatalogConfig,
    private val requestId: Long
) : suspend (CoroutineScope) -> Category? {
    override suspend fun invoke(scope: CoroutineScope): Category? {
        return try {
            // Hard-capped top-10 catalogs fetch 10 items from offset 0, and all others fetch 20.
            val pageSize = if (model.isHardCappedTop10Catalog(cfg.id)) 10 else 20
            val result = model.mediaRepository.loadCustomCatalogPage(cfg, 0, pageSize)
            if (result.items.isEmpty()) return null

            val capped = model.withTop10CapIfNeeded(
                Category(
                    id = cfg.id,
                    title = cfg.title,
                    items = result.items
                )
            )
            withContext(Dispatchers.Main.immediate) {
                if (requestId == model.loadHomeRequestId) {
                    // hasMore is forced to false for hard-capped top-10 catalogs, so they never
                    // page further.
                    model.updateMobileCategoryRow(
                        configId = cfg.id,
                        category = capped,
                        hasMore = result.hasMore && !model.isHardCappedTop10Catalog(cfg.id),
                        nextOffset = result.nextOffset
                    )
                }
            }
            capped
        } catch (error: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of reporting a null row.
            throw error
        } catch (e: Exception) {
            null
        }
    }
}
