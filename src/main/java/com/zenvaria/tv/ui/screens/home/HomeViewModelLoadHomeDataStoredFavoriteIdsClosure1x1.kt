/*
 * Suspend function that ignores its scope and returns the view model's stored favorite channel
 * IDs.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLoadHomeDataStoredFavoriteIdsClosure1x1(
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> List<String> {

    override suspend fun invoke(scope: CoroutineScope): List<String> {
        return viewModel.readStoredFavoriteChannelIds()
    }
}
