/*
 * Runs as a suspend block and ignores its CoroutineScope argument; the cover state is written only
 * once collectionCover returns, and it may hold null because it is typed String?.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the source's collection cover into the cover state.
 */
internal class WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x3x1x3x1x1(
    private val viewModel: WatchlistViewModel,
    private val source: WatchlistSourceItem,
    private val coverState: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        coverState.value = viewModel.collectionCover(source)
    }
}
