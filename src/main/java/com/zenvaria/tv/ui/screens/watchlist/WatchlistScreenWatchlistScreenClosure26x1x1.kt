/*
 * Forwards each picked WatchlistSourceItem to selectSource together with the captured view model
 * and the sources-open flag.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.MutableState

/**
 * Callback for picking a watchlist source.
 */
internal class WatchlistScreenWatchlistScreenClosure26x1x1(
    private val viewModel: WatchlistViewModel,
    private val sourcesOpen: MutableState<Boolean>,
) : Function1<WatchlistSourceItem, Unit> {
    override fun invoke(item: WatchlistSourceItem) {
        selectSource(viewModel, sourcesOpen, item)
    }
}
