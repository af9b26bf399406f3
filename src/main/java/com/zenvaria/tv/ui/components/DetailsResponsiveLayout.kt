/*
 * Pure sizing helpers for the details screen. They choose which artwork to show, derive a backdrop
 * height from the viewport, and compute how the TV rows grow over the hero.
 */
package com.zenvaria.tv.ui.components

import kotlin.math.ceil
import kotlin.math.min

fun mobileDetailsArtworkSource(
    poster: String?,
    backdrop: String?,
    portrait: Boolean,
): MobileDetailsArtworkSource? {
    // Blank strings count as missing, so a blank poster falls through to the backdrop.
    val cleanPoster = poster?.takeIf { it.isNotBlank() }
    val cleanBackdrop = backdrop?.takeIf { it.isNotBlank() }

    // The poster is only preferred when its file name differs from the backdrop's.
    val hasSeparatePoster = cleanPoster != null &&
        cleanPoster.substringAfterLast('/') != cleanBackdrop?.substringAfterLast('/')

    return when {
        // Portrait mode prefers a distinct poster. Landscape mode, or a poster whose file name
        // matches the backdrop's, uses the backdrop, and the poster is only the fallback.
        portrait && hasSeparatePoster -> MobileDetailsArtworkSource(cleanPoster!!, true)
        cleanBackdrop != null -> MobileDetailsArtworkSource(cleanBackdrop, false)
        cleanPoster != null -> MobileDetailsArtworkSource(cleanPoster, true)
        else -> null
    }
}

fun resolveDetailsBackdropHeightDp(availableWidthDp: Float, availableHeightDp: Float): Float {
    // Both sizes are floored at 1, so zero or negative input still gives a positive height.
    val available = availableWidthDp.coerceAtLeast(1f)
    val viewportHeight = availableHeightDp.coerceAtLeast(1f)
    // For landscape, 1920x1080 gives 594, which is capped at 360. A 300-high viewport gives 165,
    // which is raised to min(190, 204) = 190.
    return if (available > viewportHeight) {
        (viewportHeight * 0.55f).coerceIn(
            minimumValue = min(190f, viewportHeight * 0.68f),
            maximumValue = 360f,
        )
    } else {
        // For portrait, 400x900 gives min(600, 756) = 600.
        min(available * 1.5f, viewportHeight * 0.84f)
    }
}

fun resolveDetailsTvHeroBounds(
    containerHeightPx: Int,
    heroHeightPx: Int,
    restingRowsHeightPx: Int,
    expandedRowsHeightPx: Int,
    expansionProgress: Float,
    gapPx: Float,
): DetailsTvHeroBounds {
    // Resting rows are capped to the height left below the hero plus the gap, and never go below
    // 0.
    val restingRows = restingRowsHeightPx.coerceIn(
        0,
        containerHeightPx - ceil(heroHeightPx + gapPx).toInt().coerceIn(0, containerHeightPx),
    )
    val expandedRows = expandedRowsHeightPx.coerceIn(restingRows, containerHeightPx)
    // With resting 200, expanded 600 and progress 0.5, rows become 400 and the hero offset becomes
    // -200.
    val rows = (restingRows + (expandedRows - restingRows) * expansionProgress.coerceIn(0f, 1f)).toInt()
    return DetailsTvHeroBounds(
        rowsHeightPx = rows,
        heroOffsetYPx = restingRows - rows,
    )
}
