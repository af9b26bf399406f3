/*
 * Drives the horizontal swipe gesture for a card deck. Each drag event moves a shared animated
 * offset, limited to 80% of a card width either way. On release, the offset position decides
 * whether the deck advances, goes back or springs to centre. The dragging flag and the last
 * interaction time are state shared with the caller and are updated at drag start and end. The
 * index wraps around at both ends, and decks with one item or none get no gesture handling at all.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StackedMovieDeckStackedMovieDeckClosure2x4x1(
    private val items: List<MediaItem>,
    private val isDragging: MutableState<Boolean>,
    private val lastInteractionTime: MutableState<Long>,
    private val animOffset: Animatable<Float, AnimationVector1D>,
    private val cardWidthPx: Float,
    private val coroutineScope: CoroutineScope,
    private val onCurrentIndexChanged: (Int) -> Unit,
    private val currentIndex: Int
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // With zero or one item there is nothing to swipe to, so the drag detector is never
        // installed.
        if (items.size <= 1) return

        detectHorizontalDragGestures(
            onDragStart = { offset: Offset ->
                isDragging.value = true
                lastInteractionTime.value = System.currentTimeMillis()
            },
            onDragEnd = {
                isDragging.value = false
                lastInteractionTime.value = System.currentTimeMillis()
                val currentX = animOffset.value
                coroutineScope.launch {
                    // Releases only count as a swipe past 16% of the card width: with cardWidthPx
                    // 500 the threshold is 80, so a release at -100 advances while one at -50
                    // springs back.
                    val threshold = cardWidthPx * 0.16f

                    if (currentX < -threshold) {
                        // Swipe LEFT -> next (infinite loop)
                        animOffset.animateTo(
                            -cardWidthPx,
                            tween(260, easing = FastOutSlowInEasing)
                        )
                        // The modulo wraps forward, so with 5 items an index of 4 becomes 0.
                        val next = (currentIndex + 1) % items.size
                        onCurrentIndexChanged(next)
                        // Resetting to 0 only after the index callback recentres the new current
                        // card; without it the offset would stay a full card width away.
                        animOffset.snapTo(0f)
                    } else if (currentX > threshold) {
                        // Swipe RIGHT -> previous (infinite loop)
                        animOffset.animateTo(
                            cardWidthPx,
                            tween(260, easing = FastOutSlowInEasing)
                        )
                        // Going back from index 0 wraps to the last item, so with 5 items it
                        // becomes 4.
                        val prev = if (currentIndex - 1 >= 0) currentIndex - 1 else items.size - 1
                        onCurrentIndexChanged(prev)
                        animOffset.snapTo(0f)
                    } else {
                        // Spring back to center
                        animOffset.animateTo(0f, spring(dampingRatio = 0.5f, stiffness = 1500f))
                    }
                }
            },
            onDragCancel = {
                handleDragCancel(coroutineScope, isDragging, animOffset)
            },
            onHorizontalDrag = { change: PointerInputChange, dragAmount: Float ->
                handleDragChange(animOffset, cardWidthPx, coroutineScope, change, dragAmount)
            }
        )
    }
    public companion object {
        /**
         * Each event adds 95% of the drag distance to the current offset and clamps the sum: width
         * 500, offset 380 and drag +40 give 418, clamped to 400.
         */
        private fun handleDragChange(
            animOffset: Animatable<Float, AnimationVector1D>,
            cardWidthPx: Float,
            coroutineScope: CoroutineScope,
            change: PointerInputChange,
            dragAmount: Float
        ) {
            val damping = 0.95f
            // Consuming the change keeps other pointer handlers from also acting on this drag
            // event.
            change.consume()
            val newOffset = animOffset.value + dragAmount * damping
            val clampedOffset = newOffset.coerceIn(
                -cardWidthPx * 0.8f,
                cardWidthPx * 0.8f
            )
            // snapTo suspends, so each drag event launches its own coroutine to apply the clamped
            // offset.
            coroutineScope.launch {
                animOffset.snapTo(clampedOffset)
            }
        }

        /**
         * Clears the dragging flag and springs back to centre without changing the index or the
         * last interaction time.
         */
        private fun handleDragCancel(
            coroutineScope: CoroutineScope,
            isDragging: MutableState<Boolean>,
            animOffset: Animatable<Float, AnimationVector1D>
        ) {
            isDragging.value = false
            coroutineScope.launch {
                animOffset.animateTo(0f, spring(stiffness = 1500f))
            }
        }
    }
}
