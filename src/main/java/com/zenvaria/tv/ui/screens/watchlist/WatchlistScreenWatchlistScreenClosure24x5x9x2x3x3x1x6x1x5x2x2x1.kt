/*
 * For the card at index, records libraryPreviewKey(item) as the focused preview key and saves
 * focus state (0, index) in the view model. It then calls revealCard with the touch flag, scroll
 * scope, grid state, column count and the shared row and job states.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x6x1x5x2x2x1(
    private val item: MediaItem,
    private val viewModel: WatchlistViewModel,
    private val index: Int,
    private val columns: Int,
    private val focusedPreviewKeyState: MutableState<String>,
    private val touch: Boolean,
    private val scrollScope: CoroutineScope,
    private val focusedGridRowState: MutableState<Int?>,
    private val revealJobState: MutableState<Job?>,
    private val grid: LazyGridState,
) : () -> Unit {
    override fun invoke() {
        focusedPreviewKeyState.value = libraryPreviewKey(item)
        // The first argument is always 0 here, and only index varies.
        viewModel.saveFocusState(0, index)
        revealCard(touch, scrollScope, focusedGridRowState, revealJobState, grid, index, columns)
    }
}
