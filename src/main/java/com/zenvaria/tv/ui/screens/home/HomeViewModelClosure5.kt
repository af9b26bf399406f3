/*
 * Suspends for as long as it collects the view model's category lists into a
 * CategoryBadgeCollector. Because lists are compared by identity, an equal list that was rebuilt
 * still passes through.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged

internal class HomeViewModelClosure5(
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Re-apply watched badges whenever a new category list instance appears.
        CategoriesFlow(viewModel._uiState)
            .distinctUntilChanged { old, new -> old === new }
            .collect(CategoryBadgeCollector(viewModel))
    }
}
