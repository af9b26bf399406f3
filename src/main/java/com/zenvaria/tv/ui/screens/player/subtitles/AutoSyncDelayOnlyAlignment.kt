/*
 * Carries a delay-only alignment: millisecond offset, score, margin and passed-segment count.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

data class AutoSyncDelayOnlyAlignment(
    val offsetMs: Double,
    val score: Double,
    val margin: Double,
    val segmentsPassed: Int,
    val stableSegmentMarginOverride: Boolean = false,
)
