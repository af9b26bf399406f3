package com.zenvaria.tv.ui.screens.tv

/**
 * One labelled span in a channel's timeline, with its start and end given as ratios.
 */
private data class ProgramSegment(
    val label: String,
    val startRatio: Float,
    val endRatio: Float,
    val isNow: Boolean,
    val isFiller: Boolean = false,
    val isPast: Boolean = false,
) {
    /**
     * Clamped so reversed ratios give zero width, e.g. start 0.6, end 0.4 gives 0.
     */
    val widthRatio: Float get() = (endRatio - startRatio).coerceAtLeast(0f)
}
