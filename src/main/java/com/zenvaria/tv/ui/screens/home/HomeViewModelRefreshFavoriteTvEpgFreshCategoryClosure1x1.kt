package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope

/** Builds the Favorite TV category, yielding null if building fails. */
internal class HomeViewModelRefreshFavoriteTvEpgFreshCategoryClosure1x1(
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Category? {
    /**
     * runCatching also swallows CancellationException, so a cancelled build yields null here
     * instead of propagating.
     */
    override suspend fun invoke(scope: CoroutineScope): Category? =
        runCatching { viewModel.buildFavoriteTvCategory() }.getOrNull()
}
