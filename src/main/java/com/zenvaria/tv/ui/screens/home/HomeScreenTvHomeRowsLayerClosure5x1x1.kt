/*
 * Scrolls the home rows list so that targetIndex becomes the first visible row, by doing nothing,
 * jumping at once, or animating. Two shared int states record what has already been applied.
 * lastAppliedTargetIndex below zero means no target has been applied yet. appliedScrollReset holds
 * the last scrollResetRequest that was honoured, so a new request forces a jump.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs

internal class HomeScreenTvHomeRowsLayerClosure5x1x1(
    private val listState: LazyListState,
    private val targetIndex: Int,
    private val focusState: HomeFocusState,
    private val fastScrollThresholdMs: Long,
    private val smoothScrolling: Boolean,
    private val lastAppliedTargetIndex: MutableIntState,
    private val appliedScrollReset: MutableIntState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val currentFirstVisible = listState.firstVisibleItemIndex
        val currentFirstOffset = listState.firstVisibleItemScrollOffset
        val hasNotAppliedInitialTarget = lastAppliedTargetIndex.intValue < 0
        // The target row is already at the top, within a 2 px offset tolerance, so the code only
        // records it as applied and does not scroll.
        if (currentFirstVisible == targetIndex && currentFirstOffset <= 2) {
            lastAppliedTargetIndex.intValue = targetIndex
            appliedScrollReset.intValue = focusState.scrollResetRequest
            return
        }
        // A lastNavEventTime of 0 means no navigation has been recorded, so scrolling is never
        // fast in that case. Otherwise it counts as fast when the last event is no older than
        // fastScrollThresholdMs.
        val isFastScrolling = focusState.lastNavEventTime > 0L &&
            SystemClock.elapsedRealtime() - focusState.lastNavEventTime <= fastScrollThresholdMs
        if (!hasNotAppliedInitialTarget && !isFastScrolling) {
            // A target was already applied and navigation is idle: leave the list where it is.
            return
        }
        val distance = abs(targetIndex - currentFirstVisible)
        // This jumps instead of animating when nothing has been applied yet, when a reset was
        // requested, or when the target is far away. For example, first visible 2 and target 12
        // give a distance of 10, which is more than 7, so it jumps.
        val shouldForceJump =
            hasNotAppliedInitialTarget || distance > 7 || appliedScrollReset.intValue != focusState.scrollResetRequest
        if (shouldForceJump) {
            listState.scrollToItem(targetIndex, scrollOffset = 0)
        } else if (smoothScrolling) {
            // Animate by the visible row's offset when it is laid out, otherwise scroll to it by index.
            val visibleItem = listState.layoutInfo.visibleItemsInfo.find { it.index == targetIndex }
            if (visibleItem != null) {
                // The offset of a laid-out row is its position from the viewport start, so
                // scrolling by that amount brings the row to the top.
                val targetDelta = visibleItem.offset.toFloat()
                val scrollDurationMs = when {
                    // A distance of 3 or more animates over 150 ms. A distance of 1 or 2 animates
                    // over 120 ms.
                    distance >= 3 -> 150
                    else -> 120
                }
                animateHomeScrollDelta(listState, targetDelta, scrollDurationMs)
            } else {
                listState.animateScrollToItem(targetIndex, scrollOffset = 0)
            }
        } else {
            listState.animateScrollToItem(targetIndex, scrollOffset = 0)
        }
        // These run only after the scroll suspension returns. If the coroutine is cancelled
        // mid-scroll, nothing is recorded, and the next run tries again.
        lastAppliedTargetIndex.intValue = targetIndex
        appliedScrollReset.intValue = focusState.scrollResetRequest
    }
}
