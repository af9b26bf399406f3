/*
 * Loads the first page of one catalog with no concurrency limit, pushes it to the mobile row on
 * the main thread while the request id is current, and returns it. Empty pages and
 * non-cancellation errors yield null.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class HomeViewModelLoadHomeDataCategoriesMdblistInitialClosure1x1x1x1(
    private val viewModel: HomeViewModel,
    private val cfg: CatalogConfig,
    private val requestId: Long
) : suspend (CoroutineScope) -> Category? {
    override suspend fun invoke(scope: CoroutineScope): Category? = try {
        // Unlike the custom-catalog path, the page limit here is fixed rather than taken from
        // catalogInitialLimit.
        val pageLimit = if (viewModel.isHardCappedTop10Catalog(cfg.id)) 10 else 20
        val pageResult = viewModel.mediaRepository.loadCustomCatalogPage(cfg, 0, pageLimit)
        if (pageResult.items.isEmpty()) null
        else {
            val cat = viewModel.withTop10CapIfNeeded(
                Category(cfg.id, cfg.title, pageResult.items)
            )
            // Sends hasMore as false for hard-capped top-10 catalogs, whatever the repository
            // reports, so those rows offer no further pages.
            withContext(Dispatchers.Main) {
                if (requestId == viewModel.loadHomeRequestId) {
                    viewModel.updateMobileCategoryRow(
                        cfg.id,
                        cat,
                        pageResult.hasMore && !viewModel.isHardCappedTop10Catalog(cfg.id),
                        pageResult.nextOffset
                    )
                }
            }
            cat
        }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        null
    }
}
