/*
 * Chooses artwork URLs, prefetch indices and request sizes for the landscape deck. Sizes are the
 * layout's dp values times density; logos scale with the card when compact and are fixed by card
 * width otherwise.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.ui.unit.IntSize
import com.zenvaria.tv.data.model.MediaItem
import kotlin.math.roundToInt

/**
 * Uses the trimmed backdrop if non-empty, else the trimmed image, else null.
 */
internal fun landscapeDeckArtworkUrl(item: MediaItem): String? =
    item.backdrop?.trim().takeUnless { it.isNullOrEmpty() } ?: item.image.trim().takeUnless { it.isEmpty() }

internal fun landscapeDeckPrefetchIndices(currentIndex: Int, itemCount: Int): List<Int> {
    if (itemCount <= 0) return emptyList()

    return listOf(-2, -1, 0, 1, 2, 3).map { offset ->
        val target = (currentIndex.toLong() + offset.toLong()).mod(itemCount.toLong())
        target.toInt()
    }.distinct()
}

internal fun landscapeDeckArtworkSizes(
    layout: LandscapeDeckLayout,
    density: Float
): LandscapeDeckArtworkSizes {
    val logoWidthDp = when {
        layout.compact -> layout.cardWidthDp * 0.60f
        layout.cardWidthDp >= 600f -> 440f
        else -> 280f
    }
    val logoHeightDp = when {
        layout.compact -> layout.cardHeightDp * 0.30f
        layout.cardWidthDp >= 600f -> 96f
        else -> 64f
    }

    return LandscapeDeckArtworkSizes(
        backdrop = layout.cardWidthDp.toPixelSize(density, layout.cardHeightDp),
        logo = logoWidthDp.toPixelSize(density, logoHeightDp)
    )
}

private fun Float.toPixelSize(density: Float, heightDp: Float): IntSize {
    val widthPx = (this * density).roundToInt().coerceAtLeast(1)
    val heightPx = (heightDp * density).roundToInt().coerceAtLeast(1)
    return IntSize(width = widthPx, height = heightPx)
}
