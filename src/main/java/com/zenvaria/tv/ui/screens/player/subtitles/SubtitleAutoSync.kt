package com.zenvaria.tv.ui.screens.player.subtitles

/**
 * The timing the subtitle auto-match found for the subtitle it picked: the cues are shown
 * [offsetMs] later (earlier when negative) than the file says.
 */
data class SubtitleAutoSync(val offsetMs: Long)
