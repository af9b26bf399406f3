package com.zenvaria.tv.ui.components

import kotlin.math.min

/** Cinematic 16:9 card geometry. */
data class LandscapeDeckLayout(
    val cardWidthDp: Float,
    val cardHeightDp: Float,
    val wingStepDp: Float,
    val aspectRatio: Float,
    val compact: Boolean,
    val visibleCards: Int
)

/**
 * Derives the deck card geometry from the available width and height.
 */
fun landscapeDeckLayout(
    availableWidthDp: Float,
    availableHeightDp: Float
): LandscapeDeckLayout {
    val width = availableWidthDp.coerceAtLeast(1f)
    val height = availableHeightDp.coerceAtLeast(1f)

    // Short or narrow surfaces use the compact deck.
    val compact = height < 480f || width < 840f

    // Card width is limited by a share of the width and by a share of the height at 16:9.
    val widthRatio = if (compact) 0.72f else 0.64f
    val verticalTax = 24f
    val screenAnchoredWidth = width * widthRatio
    /**
     * Height share minus 24dp, turned into a 16:9 width; 1080 tall non-compact gives (594-24)*16/9
     * ≈ 1013.
     */
    val screenAnchoredHeight = ((height * if (compact) 0.66f else 0.55f) - verticalTax).coerceAtLeast(1f) * (16f / 9f)
    val center = min(
        screenAnchoredWidth,
        screenAnchoredHeight
    ).coerceAtMost(840f)
    val sideRoom = ((width - center) / 2f).coerceAtLeast(0f)
    /**
     * Wing step is 42% of side room held to 48..84dp, but never more than half the room; 540dp of
     * room gives 84.
     */
    val wingStep = min(
        (sideRoom * 0.42f).coerceIn(48f, 84f),
        sideRoom / 2f
    )

    return LandscapeDeckLayout(
        cardWidthDp = center,
        cardHeightDp = center / (16f / 9f),
        wingStepDp = wingStep,
        aspectRatio = 16f / 9f,
        compact = compact,
        visibleCards = 5
    )
}
