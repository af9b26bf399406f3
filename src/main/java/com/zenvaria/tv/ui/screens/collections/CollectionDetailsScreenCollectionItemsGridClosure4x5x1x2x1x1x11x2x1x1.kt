package com.zenvaria.tv.ui.screens.collections

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Focus callback for a grid item: when the focused row changes (non-mobile),
 * cancels the previous reveal and scrolls the item into view; then records the
 * focused key, publishes the focused item and triggers near-end paging.
 */
internal class CollectionDetailsScreenCollectionItemsGridClosure4x5x1x2x1x1x11x2x1x1(
    private val index: Int,
    private val gridColumns: Int,
    private val isMobile: Boolean,
    private val scrollScope: CoroutineScope,
    private val itemKeys: List<String>,
    private val onItemFocused: (MediaItem, Int) -> Unit,
    private val item: MediaItem,
    private val items: List<MediaItem>,
    private val onNearEnd: () -> Unit,
    private val focusedRowState: MutableState<Int>,
    private val revealJobState: MutableState<Job?>,
    private val gridState: LazyGridState,
    private val focusBleedPx: Float,
    private val headerItems: Int,
    private val focusedKeyState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Integer division gives the grid row, e.g. index 7 with 3 columns is row 2.
        val focusedRow = index / gridColumns
        // Scrolling runs only on a row change, so moving sideways within a row never scrolls.
        if (!isMobile && focusedRow != focusedRowState.value) {
            focusedRowState.value = focusedRow
            // Cancelling the earlier reveal stops two scroll animations from fighting when focus
            // moves fast.
            revealJobState.value?.cancel()
            revealJobState.value = scrollScope.launch {
                // Keep the item inside the viewport shrunk by the focus bleed;
                // if it isn't laid out, scroll to the start of its row instead.
                val layoutInfo = gridState.layoutInfo
                // Grid indices include the header items, so the item's own index is shifted by
                // headerItems.
                val itemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index + headerItems }
                if (itemInfo != null) {
                    val itemStart = itemInfo.offset.y.toFloat()
                    val itemEnd = itemStart + itemInfo.size.height
                    val viewportStart = layoutInfo.viewportStartOffset + focusBleedPx
                    val viewportEnd = layoutInfo.viewportEndOffset - focusBleedPx
                    // Negative delta scrolls up, positive scrolls down. E.g. viewport 0..1000 with
                    // bleed 40, item 980..1180 gives 1180 - 960 = 220.
                    val deltaPx = when {
                        itemStart < viewportStart -> itemStart - viewportStart
                        itemEnd > viewportEnd -> itemEnd - viewportEnd
                        else -> 0f
                    }
                    if (deltaPx != 0f) {
                        gridState.animateScrollBy(
                            value = deltaPx,
                            animationSpec = tween(durationMillis = 160),
                        )
                    }
                } else {
                    // This is the first cell of the focused row, offset by the header items.
                    val targetIndex = focusedRow * gridColumns + headerItems
                    // The negative offset leaves focusBleedPx of space above the row.
                    gridState.animateScrollToItem(targetIndex, -focusBleedPx.toInt())
                }
            }
        }
        // itemKeys must be at least as long as items, or this indexing throws.
        focusedKeyState.value = itemKeys[index]
        onItemFocused(item, index)
        // Paging triggers only for lists of more than 10 items, when focus reaches one of the last
        // two.
        if (items.size > 10 && index >= items.size - 2) onNearEnd()
    }
}
