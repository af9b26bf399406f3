/*
 * Pairs a cue's original start and end milliseconds with retimed ones.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

data class AutoSyncRetimedCue(
    val originalStartTimeMs: Long,
    val originalEndTimeMs: Long,
    val startTimeMs: Long,
    val endTimeMs: Long,
)
