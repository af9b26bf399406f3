/*
 * Renders one cell of the collection items grid for a given index. It looks up the media item and
 * its logo, and hands a per-cell focus requester to an effect keyed on the pending focus index. It
 * then shows either a poster or a landscape MediaCard, wired to remembered focus and click
 * handlers. Every grid-wide value and state holder arrives through the constructor, so all cells
 * built from one instance share them.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MediaCard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The constructor captures each value once, and the composable invoke reads them for each cell, so
 * cells share the same maps, state holders and callbacks.
 */
class CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x8(
    private val items: List<MediaItem>,
    private val cardLogoUrls: Map<String, String>,
    private val pendingFocusIndex: Int,
    private val onClearPendingFocus: () -> Unit,
    private val cardWidth: Dp,
    private val usePosterCards: Boolean,
    private val gridColumns: Int,
    private val isMobile: Boolean,
    private val focusedRow: MutableState<Int>,
    private val revealJob: MutableState<Job?>,
    private val scrollScope: CoroutineScope,
    private val gridState: LazyGridState,
    private val headerItems: Int,
    private val focusBleedPx: Float,
    private val focusedKey: MutableState<String?>,
    private val itemKeys: List<String>,
    private val onItemFocused: (MediaItem, Int) -> Unit,
    private val gridItems: List<MediaItem>,
    private val onNearEnd: () -> Unit,
    private val onItemClick: (MediaItem) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val it = items[index]
        // The logo key is mediaType and id joined by an underscore, so "tv" and 7 give "tv_7"; a
        // missing entry leaves logoUrl null.
        val logoUrl = cardLogoUrls["${it.mediaType}_${it.id}"]
        // This remember has no key, so the requester lasts as long as this cell's composition
        // slot.
        val focusRequester = remember { FocusRequester() }

        val focusEffect = remember(pendingFocusIndex, index, onClearPendingFocus) {
            CollectionDetailsScreenCollectionItemsGridClosure4x5x1x2x1x1x11x1x1(
                pendingFocusIndex,
                index,
                onClearPendingFocus,
                focusRequester
            )
        }
        // LaunchedEffect restarts only when pendingFocusIndex changes; a new focusEffect built for
        // a changed index or callback does not restart an effect that is already running.
        LaunchedEffect(pendingFocusIndex, focusEffect)

        // Box(Modifier.fillMaxWidth()), TopStart alignment as a default Box.
        Box(modifier = Modifier.fillMaxWidth()) {
            // Only the landscape branch reads this, and there usePosterCards is false, so the
            // value is always true there.
            val isLandscape = !usePosterCards

            // The MutableState keys are compared as holder objects, so writing new values into
            // them does not rebuild the handler; only replacing a holder or changing another key
            // does.
            val revealHandler = remember(
                index, gridColumns, isMobile, focusedRow, revealJob, scrollScope, gridState, headerItems,
                focusBleedPx, focusedKey, itemKeys, onItemFocused, it, gridItems, onNearEnd
            ) {
                CollectionDetailsScreenCollectionItemsGridClosure4x5x1x2x1x1x11x2x1x1(
                    index,
                    gridColumns,
                    isMobile,
                    scrollScope,
                    itemKeys,
                    onItemFocused,
                    it,
                    gridItems,
                    onNearEnd,
                    focusedRow,
                    revealJob,
                    gridState,
                    focusBleedPx,
                    headerItems,
                    focusedKey
                )
            }

            // The handler is rebuilt when the click callback or the item changes, so it always
            // refers to the item currently in this cell.
            val clickHandler = remember(onItemClick, it) {
                CollectionDetailsScreenCollectionItemsGridClosure4x5x1x2x1x1x11x2x2x1(onItemClick, it)
            }

            // On mobile the card stretches to the cell width; the test tag comes from the index,
            // so index 3 gives "collection_item_3".
            val cardModifier = (if (isMobile) Modifier.fillMaxWidth() else Modifier)
                .focusRequester(focusRequester)
                .testTag("collection_item_$index")
            // The arguments here are positional, so their order must follow MediaCard's parameter
            // order.
            if (usePosterCards) {
                // The poster card carries the title's logo.
                MediaCard(it, cardWidth, false, logoUrl, true, 0, 1.05f, revealHandler, clickHandler, null, cardModifier)
            } else {
                MediaCard(
                    item = it,
                    width = cardWidth,
                    modifier = cardModifier,
                    isLandscape = isLandscape,
                    onFocused = revealHandler,
                    onClick = clickHandler
                )
            }
        }
    }
}
