/*
 * Writes the categories held in the shared reference to the view model's cache.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLoadHomeDataClosure1x12(
    private val viewModel: HomeViewModel,
    private val categories: AtomicReference<List<Category>?>
) : suspend (CoroutineScope) -> Unit {

    /**
     * The reference is read when the job runs, so it saves whatever list is set at that moment. A
     * null value fails the cast inside runCatching, and nothing is written.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Cache write failures are ignored
        runCatching { viewModel.persistCategoriesCache(categories.get() as List<Category>) }
    }
}
