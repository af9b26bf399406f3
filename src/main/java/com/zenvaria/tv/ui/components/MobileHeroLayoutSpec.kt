/*
 * Holds dp sizes for a hero card and its carousel padding, plus a compact-content flag.
 */
package com.zenvaria.tv.ui.components

internal data class MobileHeroLayoutSpec(
    val cardWidthDp: Float,
    val cardHeightDp: Float,
    val carouselHorizontalPaddingDp: Float,
    val compactContent: Boolean
)
