/*
 * Keeps watched badges applied to the home category list by writing badged categories back into
 * the view model's shared UI state.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.updateAndGet

internal class CategoryBadgeCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<List<Category>> {
    override suspend fun emit(value: List<Category>) {
        // Skips empty lists and the exact list instance this collector last wrote, so its own
        // state update below does not start another pass.
        if (value.isEmpty() || value === viewModel.lastWatchedBadgesCategories) return
        viewModel.lastWatchedBadgesLookup?.let { (movies, shows) ->
            viewModel.lastWatchedBadgesCategories =
                viewModel._uiState.updateAndGet { it.withWatchedBadges(movies, shows) }.categories
        }
        // Runs whether or not a cached lookup was applied above.
        viewModel.refreshWatchedBadges()
    }
}
