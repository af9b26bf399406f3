/*
 * Applies early-loaded category rows to the home UI state, but only if the request that loaded
 * them is still the latest. It clears the loading, refreshing and error fields and swaps in the
 * early rows by id: current [A, B] with early [B'] becomes [A, B'] before
 * orderCategoriesBySavedCatalogs sorts them. An existing hero is kept, and earlyHero is used only
 * when there is none.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLoadHomeDataCategoriesClosure1x1x3(
    private val requestId: Long,
    private val model: HomeViewModel,
    private val earlyCategories: List<Category>,
    private val savedCatalogs: List<CatalogConfig>,
    private val earlyHero: MediaItem?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A newer load has changed loadHomeRequestId, so these stale rows are dropped.
        if (requestId != model.loadHomeRequestId) return
        // Replace rows that were loaded early, then restore the saved catalog order
        model._uiState.value = model._uiState.value.copy(
            isLoading = false,
            isRefreshing = false,
            categories = orderCategoriesBySavedCatalogs(
                model._uiState.value.categories
                    .filterNot { category ->
                        earlyCategories.any { it.id == category.id }
                    } + earlyCategories,
                savedCatalogs
            ),
            error = null,
            heroItem = model._uiState.value.heroItem ?: earlyHero
        )
    }
}
