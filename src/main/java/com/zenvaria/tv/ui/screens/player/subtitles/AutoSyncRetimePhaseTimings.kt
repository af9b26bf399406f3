/*
 * Records per-phase retime durations in milliseconds and their total, labelled by a path string.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

data class AutoSyncRetimePhaseTimings(
    val path: String,
    val prepareActivityMs: Long,
    val delayValidationMs: Long,
    val activitySearchMs: Long,
    val dpMs: Long,
    val validationMs: Long,
    val totalMs: Long,
)
