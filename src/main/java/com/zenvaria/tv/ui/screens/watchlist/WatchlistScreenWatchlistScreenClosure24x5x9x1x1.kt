/*
 * Passes a chosen source option, with the view model and sources-open flag, to selectSource as a
 * one-argument callback.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.MutableState

internal class WatchlistScreenWatchlistScreenClosure24x5x9x1x1(
    private val viewModel: WatchlistViewModel,
    private val sourcesOpenState: MutableState<Boolean>,
) : (WatchlistSourceItem) -> Unit {
    override fun invoke(option: WatchlistSourceItem) {
        selectSource(viewModel, sourcesOpenState, option)
    }
}
