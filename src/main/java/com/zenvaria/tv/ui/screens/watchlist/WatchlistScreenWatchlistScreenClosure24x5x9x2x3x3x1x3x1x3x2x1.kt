/*
 * Opening a source records its id in openedListState and passes the same id to
 * viewModel.selectSource, keeping both on the same id.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.MutableState

internal class WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x3x1x3x2x1(
    private val source: WatchlistSourceItem,
    private val viewModel: WatchlistViewModel,
    private val openedListState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        openedListState.value = source.id
        viewModel.selectSource(source.id)
    }
}
