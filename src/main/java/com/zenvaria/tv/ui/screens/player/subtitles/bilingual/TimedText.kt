package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlin.math.max

/** Text shown from [startMs] to [endMs]. The duration is clamped non-negative. */
data class TimedText(
    val startMs: Long,
    val endMs: Long,
    val text: String,
) {
    /**
     * For example, start 5000 and end 4000 gives 0, not -1000.
     */
    val durationMs: Long get() = max(0L, endMs - startMs)
}
