/*
 * Forwards each new list of favorite channel ids to the view model's onFavoriteChannelsChanged.
 */
package com.zenvaria.tv.ui.screens.home

internal class HomeViewModelClosure8x1(private val viewModel: HomeViewModel) : suspend (List<String>) -> Unit {
    override suspend fun invoke(ids: List<String>) {
        viewModel.onFavoriteChannelsChanged(ids)
    }
}
