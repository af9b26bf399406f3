package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope

/**
 * Brings the row at [rowIndex] (shifted by the current list offset) into view.
 * On touch UIs the row is revealed directly; otherwise the list waits two
 * frames and then animates the scroll to the row.
 */
internal class SportsGuidePaneSportsGuidePaneMoveToClosure1x1(
    private val touchUi: Boolean,
    private val listState: LazyListState,
    private val rowIndex: Int,
    private val listOffset: IntArray,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (touchUi) {
            // listOffset[0] is read at run time, so the target index includes whatever offset was
            // written into the array after this closure was built.
            listState.revealItem(rowIndex + listOffset[0])
        } else {
            // Two empty frames let the list lay out newly composed rows before scrolling;
            // scrolling earlier could target a stale layout.
            withFrameNanos { }
            withFrameNanos { }
            listState.animateScrollToItem(rowIndex + listOffset[0])
        }
    }
}
