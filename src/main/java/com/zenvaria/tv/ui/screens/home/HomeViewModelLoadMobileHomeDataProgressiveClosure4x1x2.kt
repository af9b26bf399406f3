/*
 * Removes a catalog row from the mobile home while its request is still current. It drops the
 * row's pagination state and hasMore entry, filters the categories through the
 * empty-recommendation-row helper, and caches the result.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLoadMobileHomeDataProgressiveClosure4x1x2(
    private val requestId: Long,
    private val viewModel: HomeViewModel,
    private val cfg: CatalogConfig
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (requestId != viewModel.loadHomeRequestId) return
        viewModel.categoryPaginationStates.remove(cfg.id)
        viewModel._uiState.value = viewModel._uiState.value.copy(
            categories = removeEmptyWeTrakrRecommendationRow(viewModel._uiState.value.categories, cfg.id),
            categoryHasMoreMap = viewModel._uiState.value.categoryHasMoreMap - cfg.id
        )
        viewModel.persistCategoriesCache(viewModel._uiState.value.categories)
    }
}
