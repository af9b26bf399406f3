/*
 * Applies one loaded catalog page to the mobile home rows when its request is still current. The
 * category passes through the top-10 cap helper, and the page's hasMore flag is stored for the
 * row. The request is then marked successful, and the updated category list is cached.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.repository.MediaRepository
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLoadMobileHomeDataProgressiveClosure4x1x1(
    private val requestId: Long,
    private val viewModel: HomeViewModel,
    private val cfg: CatalogConfig,
    private val category: Category,
    private val page: MediaRepository.CategoryPageResult
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (requestId != viewModel.loadHomeRequestId) return
        viewModel.updateMobileCategoryRow(
            configId = cfg.id,
            category = viewModel.withTop10CapIfNeeded(category),
            hasMore = page.hasMore
        )
        viewModel.markHomeDataLoadSuccessful(requestId)
        // Reads the state after the row update, so the cache includes this row.
        viewModel.persistCategoriesCache(viewModel._uiState.value.categories)
    }
}
