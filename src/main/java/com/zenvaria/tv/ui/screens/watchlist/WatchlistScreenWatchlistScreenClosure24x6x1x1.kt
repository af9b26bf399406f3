/*
 * Callback that asks the view model to dismiss its toast.
 */
package com.zenvaria.tv.ui.screens.watchlist

internal class WatchlistScreenWatchlistScreenClosure24x6x1x1(private val viewModel: WatchlistViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissToast()
    }
}
