/*
 * Turns the saved catalogs whose ids pass isWeTrakrRecommendationRow into home rows, one catalog
 * after another in saved order. Each row's page 1 comes from a loader built on the view model's
 * media repository.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the first page of each saved WeTrakr recommendations row; a row that fails or is empty is
 * left out.
 */
internal class HomeViewModelLoadHomeDataCategoriesWeTrakrRecommendationsClosure1x1x1(
    private val savedCatalogs: List<CatalogConfig>,
    private val model: HomeViewModel
) : suspend (CoroutineScope) -> List<Category> {
    override suspend fun invoke(scope: CoroutineScope): List<Category> {
        val loadPage = HomeViewModelLoadHomeDataCategoriesWeTrakrRecommendationsClosure1x1x1x1(model.mediaRepository)
        return savedCatalogs.filter { isWeTrakrRecommendationRow(it.id) }.mapNotNull { config ->
            val page = try {
                loadPage(config.id, 1)
            } catch (e: Exception) {
                // Cancellation is rethrown so the whole load stops, while any other exception
                // drops only this row.
                if (e is CancellationException) throw e
                null
            }
            // The row keeps the catalog's id and title, so it matches its saved config.
            page?.items?.takeIf { it.isNotEmpty() }?.let { Category(config.id, config.title, it) }
        }
    }
}
