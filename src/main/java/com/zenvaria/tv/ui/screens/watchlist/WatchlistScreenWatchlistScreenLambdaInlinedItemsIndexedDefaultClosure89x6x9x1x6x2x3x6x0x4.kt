/*
 * Draws one cell of the watchlist grid, invoked by the lazy grid with its item scope and the
 * cell's index. It reads the item at that index, starts a logo-loading effect for it and wraps a
 * MediaCard in a padded, test-tagged box. The focus, click and long-press handlers are remembered
 * closures built from the fields of this class, so each is rebuilt only when one of its inputs
 * changes. The focus handler receives the focused-preview key, focused row, reveal job, scroll
 * scope and grid state, which come in from outside this cell rather than being owned by it.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.MediaCard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job


/**
 * Holds everything a cell needs as constructor fields, so one instance can serve any index. logos
 * maps a logo key to its URL and is read as State, so the cell recomposes when that map changes.
 */
class WatchlistScreenWatchlistScreenLambdaInlinedItemsIndexedDefaultClosure89x6x9x1x6x2x3x6x0x4(
    private val items: List<MediaItem>,
    private val poster: Boolean,
    private val viewModel: WatchlistViewModel,
    private val width: Float,
    private val state: WatchlistUiState,
    private val serverMode: Boolean,
    private val touch: Boolean,
    private val haptic: HapticFeedback,
    private val focusedPreviewKey: MutableState<String>,
    private val focusedGridRow: MutableState<Int?>,
    private val revealJob: MutableState<Job?>,
    private val scrollScope: CoroutineScope,
    private val grid: LazyGridState,
    private val columns: Int,
    private val onNavigateToDetails: (MediaType, Int) -> Unit,
    private val logos: State<Map<String, String>>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // index comes from the grid and must lie inside items, since an index past the end throws.
        val item: MediaItem = items[index]
        // Loads the card's logo again whenever the item or the card style changes
        val logoEffect = remember(poster, viewModel, item) {
            WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x6x1x5x1x1(poster, viewModel, item)
        }
        // The logo key and the poster flag are the restart keys and logoEffect is the body, so
        // switching poster mode cancels the running load and relaunches it.
        LaunchedEffect(watchlistLogoKey(item), poster, logoEffect)
        Box(
            modifier = Modifier.padding(6.dp).testTag("library-card-frame-$index"),
            contentAlignment = Alignment.Companion.TopStart
        ) {
            val card_size = 12f.scaleByWidth(width)
            // Progress is drawn only in the non-poster card style.
            val showProgress: Boolean = !poster
            // Null until the map holds an entry under this item's logo key, the same key the
            // effect above restarts on.
            val logoUrl: String? = logos.value[watchlistLogoKey(item)]
            val cardModifier: Modifier = Modifier.testTag("library-card-$index")
            // Long press is only offered on the user's own watchlist outside server mode
            val onMediaLongPress = if (state.selectedSourceId == WatchlistSourceItem.MyWatchlist.id && !serverMode) {
                remember(touch, haptic, viewModel, item) {
                    WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x6x1x5x2x1x1(touch, haptic, viewModel, item)
                }
            } else {
                null
            }
            // Lists every input the focus closure captures, so a change to the index, the column
            // count or any shared holder gives a fresh closure instead of one bound to stale
            // values.
            val onFocused = remember(
                focusedPreviewKey,
                item,
                viewModel,
                index,
                touch,
                focusedGridRow,
                revealJob,
                scrollScope,
                grid,
                columns
            ) {
                WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x6x1x5x2x2x1(
                    item,
                    viewModel,
                    index,
                    columns,
                    focusedPreviewKey,
                    touch,
                    scrollScope,
                    focusedGridRow,
                    revealJob,
                    grid
                )
            }
            // Rebuilt only when the navigation callback or the item changes, because the index is
            // not captured here.
            val onClick = remember(onNavigateToDetails, item) {
                WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x6x1x5x2x3x1(onNavigateToDetails, item)
            }
            // isSelected is fixed to true and previewDelayMs to 1 for every card in this grid.
            MediaCard(
                item,
                card_size,
                showProgress,
                logoUrl,
                isSelected = true,
                previewDelayMs = 1,
                focusedScale = 1.025f,
                onFocused = onFocused,
                onClick = onClick,
                onItemLongPress = onMediaLongPress,
                modifier = cardModifier
            )
        }
    }
}
