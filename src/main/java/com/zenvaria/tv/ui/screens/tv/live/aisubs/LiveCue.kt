package com.zenvaria.tv.ui.screens.tv.live.aisubs

/** One subtitle cue. Times are in microseconds. */
data class LiveCue(
    val startUs: Long,
    val endUs: Long,
    val text: String,
    val rtl: Boolean = false,
)
