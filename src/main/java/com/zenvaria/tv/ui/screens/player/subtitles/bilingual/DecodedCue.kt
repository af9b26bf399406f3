/*
 * Holds one subtitle cue: its start in milliseconds, an optional end, and its text.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

data class DecodedCue(
    val startMs: Long,
    val endMs: Long?,
    val text: String
)
