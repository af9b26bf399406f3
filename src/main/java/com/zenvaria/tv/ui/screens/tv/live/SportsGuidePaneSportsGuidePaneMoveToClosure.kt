/*
 * Moves the guide to a target card. The block launches a scroll of the outer list and, if the row
 * has its own list state, a scroll of that row. It then tries to focus the card registered under
 * the row id and event key. navigationTarget is set to null on every exit path, whether or not
 * focus succeeds. revealItem scrolls a lazy list so that one index ends up inside the padded
 * viewport.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SportsGuidePaneSportsGuidePaneMoveToClosure(
    private val listState: LazyListState,
    private val rowStates: Map<String, LazyListState>,
    private val row: SportsGuideRow,
    private val focusedImmediately: Boolean,
    private val rowIndex: Int,
    private val listOffset: IntArray,
    private val touchUi: Boolean,
    private val column: Int,
    private val cardFocus: Map<Pair<String, String>, FocusRequester>,
    private val eventKey: String,
    private val navigationTarget: MutableState<Pair<String, String>?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The outer list's index for this row is listOffset[0] + rowIndex; for example, offset 2
        // and row 3 look for item 5.
        val rowItem = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == listOffset[0] + rowIndex }
        scope.launch(block = SportsGuidePaneSportsGuidePaneMoveToClosure1x1(touchUi, listState, rowIndex, listOffset))
        // When the row is not among the visible items, one frame is awaited before the row's own
        // scroll is launched.
        if (rowItem == null) withFrameNanos { }
        // Rows with no entry in rowStates skip the scroll within the row.
        rowStates[row.id]?.let { rowState ->
            scope.launch(block = SportsGuidePaneSportsGuidePaneMoveToClosure1x3x1(rowState, column))
        }
        // When focus has already landed, the pending target is cleared without waiting any frames.
        if (focusedImmediately) {
            navigationTarget.value = null
            return
        }
        // Retry focusing the target card for a few frames while the row is laid out.
        repeat(8) {
            withFrameNanos { }
            val requester = cardFocus[Pair(row.id, eventKey)]
            // A missing requester, or a requestFocus call that throws, counts as a miss, and the
            // loop waits another frame.
            if (requester != null && runCatching { requester.requestFocus() }.isSuccess) {
                navigationTarget.value = null
                return
            }
        }
        // After eight misses the target is still cleared, so a failed move does not stay pending.
        navigationTarget.value = null
    }
}

/**
 * Brings the item at [index] into the viewport, animating when it is visible or close to the
 * visible range and jumping otherwise.
 */
internal suspend fun LazyListState.revealItem(index: Int) {
    val layout = layoutInfo
    val visible = layout.visibleItemsInfo.firstOrNull { it.index == index }
    val first = layout.visibleItemsInfo.firstOrNull()
    val last = layout.visibleItemsInfo.lastOrNull()
    val start = layout.viewportStartOffset + layout.beforeContentPadding
    val end = layout.viewportEndOffset - layout.afterContentPadding
    // An unseen index within two of the visible range gets an estimated distance, with each unseen
    // item taken as the nearest visible item's size plus spacing. Example: last at index 10 with
    // offset 500 and size 100, spacing 20, end 580, target 12 gives 500 + 2*120 + 100 - 580 = 260.
    val distance = if (visible == null && first != null && last != null && index in first.index - 2..last.index + 2) {
        val stride = last.size + layout.mainAxisItemSpacing
        if (index > last.index) {
            last.offset + (index - last.index) * stride + last.size - end
        } else {
            first.offset - (first.index - index) * stride - start
        }
    } else when {
        visible == null -> null
        visible.offset < start -> visible.offset - start
        visible.offset + visible.size > end -> visible.offset + visible.size - end
        else -> 0
    }
    when {
        visible == null && first != null && last != null && index in first.index - 2..last.index + 2 -> {
            animateScrollBy(distance!!.toFloat(), tween(100))
        }

        // Items further away jump there without animation.
        visible == null -> scrollToItem(index)
        distance != 0 -> animateScrollBy(distance!!.toFloat(), tween(100))
    }
}
