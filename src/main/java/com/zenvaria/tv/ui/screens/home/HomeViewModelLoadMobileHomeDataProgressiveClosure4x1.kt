/*
 * Fetches one catalog page at deferred priority through the TMDB dispatcher and sends the outcome
 * to a main-thread follow-up step. A non-empty page is wrapped as a Category row and passed on
 * with the page. An empty or failed fetch goes to a separate step, but only for rows matching
 * isWeTrakrRecommendationRow.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HomeViewModelLoadMobileHomeDataProgressiveClosure4x1(
    private val config: CatalogConfig,
    private val viewModel: HomeViewModel,
    private val requestId: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Any failure while fetching the page is treated as "no page".
        val page: MediaRepository.CategoryPageResult? = runCatching {
            viewModel.tmdbPriorityDispatcher.withPermit(
                TmdbPriorityDispatcher.Priority.DEFERRED,
                HomeViewModelLoadMobileHomeDataProgressivePageClosure4x1x1x1(viewModel, config)
            )
        }.getOrNull()

        if (page != null && page.items.isNotEmpty()) {
            val row = Category(id = config.id, title = config.title, items = page.items)
            withContext(
                Dispatchers.Main.immediate,
                HomeViewModelLoadMobileHomeDataProgressiveClosure4x1x1(requestId, viewModel, config, row, page)
            )
        } else if (isWeTrakrRecommendationRow(config.id)) {
            // For any other catalog with no items, nothing is scheduled and the existing row is
            // left as it is.
            withContext(
                Dispatchers.Main.immediate,
                HomeViewModelLoadMobileHomeDataProgressiveClosure4x1x2(requestId, viewModel, config)
            )
        }
    }
}
