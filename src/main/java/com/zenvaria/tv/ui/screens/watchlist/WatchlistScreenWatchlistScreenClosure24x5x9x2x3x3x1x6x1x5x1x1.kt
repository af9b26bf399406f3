package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

/**
 * Cards not shown as posters need the item's logo, so it is fetched for them only.
 */
internal class WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x6x1x5x1x1(
    private val poster: Boolean,
    private val viewModel: WatchlistViewModel,
    private val item: MediaItem,
) : suspend (CoroutineScope) -> Unit {
    /**
     * For poster cards nothing is fetched, so the coroutine finishes at once.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (!poster) viewModel.ensureLogo(item)
    }
}
