/*
 * Moves the vertical row list to a newly targeted row, by an instant jump or a short animated
 * scroll. Each call compares the target and reset counter with the last applied values held in
 * shared int states, records the new values, then scrolls. It animates only when the target is
 * laid out and at most four rows away.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs
import kotlin.math.roundToInt

internal class NetflixHomeNetflixTvHomeRowsLayerClosure1x1x1(
    private val focusState: HomeFocusState,
    private val targetIndex: Int,
    private val listState: LazyListState,
    private val verticalOffset: Animatable<Float, AnimationVector1D>,
    private val appliedTarget: MutableIntState,
    private val appliedScrollReset: MutableIntState,
    private val verticalAnimating: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val previousTarget = appliedTarget.intValue
        // A reset counts as requested whenever the focus state's counter differs from the last
        // applied value, and storing it right after makes each request act only once.
        val resetRequested = appliedScrollReset.intValue != focusState.scrollResetRequest
        appliedTarget.intValue = targetIndex
        appliedScrollReset.intValue = focusState.scrollResetRequest

        var visibleTarget: LazyListItemInfo? =
            listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == targetIndex }
        // previousTarget below zero means nothing has been applied yet, so that case always takes
        // the jump below.
        if (!resetRequested && previousTarget >= 0 && visibleTarget == null) {
            val firstVisibleIndex = listState.firstVisibleItemIndex
            val firstVisibleOffset = listState.firstVisibleItemScrollOffset
            if (targetIndex == firstVisibleIndex - 1 && firstVisibleOffset <= 1) {
                // Nudge the list so the row just above the viewport gets laid out.
                listState.scrollBy(-1f)
                visibleTarget = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == targetIndex }
            }
        }

        // Example: moving from row 3 to row 9 differs by 6, over the limit of 4, so the list jumps
        // with the row at the top and no animation.
        if (
            resetRequested ||
            previousTarget < 0 ||
            visibleTarget == null ||
            abs(targetIndex - previousTarget) > 4
        ) {
            listState.scrollToItem(index = targetIndex, scrollOffset = 0)
            return
        }

        // The flag is cleared in finally so that a cancelled animation does not leave it set.
        verticalAnimating.value = true
        try {
            // Jump to the target row, then animate the remaining offset down to zero.
            verticalOffset.snapTo(visibleTarget.offset.toFloat())
            scrollToRowOffset(listState, targetIndex, verticalOffset)
            verticalOffset.animateTo(
                0f,
                animationSpec = tween(
                    durationMillis = 280,
                    easing = NetflixMotionEasing
                ),
                block = { scrollToRowOffset(listState, targetIndex, this) }
            )
        } finally {
            verticalAnimating.value = false
        }
    }
}

private fun scrollToRowOffset(
    state: LazyListState,
    index: Int,
    offset: Animatable<Float, AnimationVector1D>
) {
    // The offset is negated so the row sits offset.value pixels below the top, and an offset of
    // 120 requests scrollOffset -120.
    state.requestScrollToItem(index, -offset.value.roundToInt())
}
