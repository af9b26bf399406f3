package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

internal class NetflixHomeNetflixContentRowClosure5x1(
    private val scrollResetRequest: Int,
    private val rowState: LazyListState,
    private val anchorIndex: Int,
    private val isCurrentRow: Boolean,
    private val railOffset: Animatable<Float, AnimationVector1D>,
    private val lastAnchor: MutableIntState,
    private val appliedScrollReset: MutableIntState,
    private val latestHolding: State<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val previousAnchor = lastAnchor.intValue
        val restoreFirstCard = appliedScrollReset.intValue != scrollResetRequest
        // Capture where the anchor card sits before the row is moved, for a seamless handoff.
        val liveItem = rowState.layoutInfo.visibleItemsInfo.find { it.index == anchorIndex }
        // Recorded before any early return, so the next call always compares against this anchor.
        lastAnchor.intValue = anchorIndex
        appliedScrollReset.intValue = scrollResetRequest

        // Only the current row glides. A scroll reset, a non-current row, a first or far jump
        // (more than three cards), or an anchor that is not on screen aligns instantly.
        if (
            restoreFirstCard ||
            !isCurrentRow ||
            previousAnchor < 0 ||
            kotlin.math.abs(anchorIndex - previousAnchor) > 3 ||
            liveItem == null
        ) {
            // Also reached on the first run, when lastAnchor is below zero; a reset request wins
            // over the anchor and returns to card 0.
            rowState.scrollToItem(if (restoreFirstCard) 0 else anchorIndex)
            return
        }

        // Seamless handoff: start from where the anchor card actually sits so the glide
        // never jumps backward.
        railOffset.snapTo(liveItem.offset.toFloat())
        // The offset is negated: a card at 40 px scrolls with -40 so it stays put, then the offset
        // animates to 0.
        rowState.requestScrollToItem(anchorIndex, -railOffset.value.roundToInt())
        // While a key is held use a short linear glide; after a stop use the softer Netflix ease.
        val movement = if (latestHolding.value) {
            // Held keys retrigger this often; a short linear glide keeps repeated moves at an even
            // pace.
            tween<Float>(durationMillis = 150, easing = LinearEasing)
        } else {
            tween<Float>(durationMillis = 280, easing = NetflixMotionEasing)
        }
        // Each animation frame reapplies the scroll, so cancellation by a newer anchor leaves the
        // row where it was.
        railOffset.animateTo(0f, movement) {
            rowState.requestScrollToItem(anchorIndex, -value.roundToInt())
        }
    }
}
