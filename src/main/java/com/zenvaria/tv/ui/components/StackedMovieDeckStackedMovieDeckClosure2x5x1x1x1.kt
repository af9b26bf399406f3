/*
 * Finishes a one-step move of the deck once a card's relative position is known. A positive
 * position slides the offset one card width left and advances the index, while a negative one
 * slides right and steps back. Both wrap around the item list and then snap the offset to 0. A
 * position of exactly 0 does nothing.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

/**
 * Settle card into next position
 */
internal class StackedMovieDeckStackedMovieDeckClosure2x5x1x1x1(
    private val card: CardRenderInfo,
    private val animOffset: Animatable<Float, AnimationVector1D>,
    private val cardWidthPx: Float,
    private val onCurrentIndexChanged: (Int) -> Unit,
    private val currentIndex: Int,
    private val items: List<MediaItem>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when {
            card.effectiveRelativePos > 0 -> {
                // Card moves to the left (next)
                animOffset.animateTo(-cardWidthPx, tween(260, easing = FastOutSlowInEasing))
                // With 5 items, index 4 advances to 0.
                val next = (currentIndex + 1) % items.size
                onCurrentIndexChanged(next)
                animOffset.snapTo(0f)
            }
            card.effectiveRelativePos < 0 -> {
                // Card moves to the right (previous)
                animOffset.animateTo(cardWidthPx, tween(260, easing = FastOutSlowInEasing))
                // Index 0 steps back to the last item.
                val prev = if (currentIndex - 1 >= 0) currentIndex - 1 else items.size - 1
                onCurrentIndexChanged(prev)
                animOffset.snapTo(0f)
            }
        }
    }
}
