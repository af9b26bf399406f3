package com.zenvaria.tv.music

/** One time-synced lyric line: it becomes active at [timeMs] into the track. */
data class LyricLine(
    val timeMs: Long,
    val text: String,
)
