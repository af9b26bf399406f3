/*
 * Each catalog in a batch gets its own async job, and awaitAll waits for the whole batch before
 * the next one starts, so at most three of these jobs run at once.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Loads the deferred catalogs three at a time and marks the home load as successful once a batch yields rows.
internal class HomeViewModelLoadHomeDataCategoriesClosure1x1x7(
    private val deferredBatch: List<CatalogConfig>,
    private val requestId: Long,
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        deferredBatch.chunked(3).forEach { batch ->
            val results = batch.map { cfg ->
                scope.async(
                    block = HomeViewModelLoadHomeDataCategoriesResultsClosure1x1x7x1x1x1(viewModel, cfg, requestId)
                )
            }.awaitAll()
            val fetchedCats = results.filterNotNull()
            // Called once for each batch that yields any non-null result while loadHomeRequestId
            // is unchanged; seven catalogs form batches of 3, 3 and 1, so there can be up to three
            // calls.
            if (fetchedCats.isNotEmpty() && requestId == viewModel.loadHomeRequestId) {
                viewModel.markHomeDataLoadSuccessful(requestId)
            }
        }
    }
}
