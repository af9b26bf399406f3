/*
 * Loads the first page of a custom catalog for one home row while holding a permit from a shared
 * semaphore. The result is applied on the main thread, and only if its requestId still matches
 * loadHomeRequestId. A non-empty page replaces the row and persists the category list. An empty
 * YouTube catalog has its row removed instead.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

internal class HomeViewModelLoadMobileHomeDataProgressiveClosure5x1(
    private val rowGate: Semaphore,
    private val viewModel: HomeViewModel,
    private val config: CatalogConfig,
    private val requestId: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Concurrent row loads are limited to the permits of the shared rowGate.
        rowGate.withPermit {
            try {
                // Hard-capped top-10 catalogs always request exactly 10 items; other catalogs
                // request catalogInitialLimit(config).
                val pageSize = if (viewModel.isHardCappedTop10Catalog(config.id)) 10 else viewModel.catalogInitialLimit(config)
                val page = viewModel.mediaRepository.loadCustomCatalogPage(config, 0, pageSize)
                if (page.items.isNotEmpty()) {
                    val row = viewModel.withTop10CapIfNeeded(Category(id = config.id, title = config.title, items = page.items))
                    withContext(Dispatchers.Main.immediate) {
                        // Ignore results of a superseded home load.
                        if (requestId == viewModel.loadHomeRequestId) {
                            // hasMore is forced to false for top-10 rows, so a page reporting more
                            // results still shows no further paging.
                            viewModel.updateMobileCategoryRow(
                                config.id,
                                row,
                                page.hasMore && !viewModel.isHardCappedTop10Catalog(config.id),
                                page.nextOffset
                            )
                            viewModel.markHomeDataLoadSuccessful(requestId)
                            // The category list is persisted after the row update, so the cache
                            // includes this row.
                            viewModel.persistCategoriesCache(viewModel._uiState.value.categories)
                        }
                    }
                } else if (config.sourceType == CatalogSourceType.YOUTUBE) {
                    withContext(Dispatchers.Main.immediate) {
                        if (requestId == viewModel.loadHomeRequestId) {
                            val current = viewModel._uiState.value
                            // The empty YouTube row is dropped from the list rather than kept as
                            // an empty shelf.
                            val categories = viewModel._uiState.value.categories.filterNot { it.id == config.id }
                            viewModel._uiState.value = current.copy(categories = categories)
                            viewModel.persistCategoriesCache(viewModel._uiState.value.categories)
                        }
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a superseded or cancelled load stops. Any other
                // error ends this row's work and leaves its current contents unchanged.
                if (e is CancellationException) throw e
            }
        }
    }
}
