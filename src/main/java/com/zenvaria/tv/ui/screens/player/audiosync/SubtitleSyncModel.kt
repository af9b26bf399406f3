package com.zenvaria.tv.ui.screens.player.audiosync

/**
 * What audio sync has measured for one subtitle: its cues are heard [offsetMs] later (earlier
 * when negative) than the file says, as last measured at playback position [measuredAtMs], over
 * [measurements] measurements.
 */
data class SubtitleSyncModel(val offsetMs: Long, val measuredAtMs: Long, val measurements: Int)
