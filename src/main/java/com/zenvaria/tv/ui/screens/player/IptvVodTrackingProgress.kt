/*
 * Reported duration in milliseconds and a percent from 0 to 100.
 */
package com.zenvaria.tv.ui.screens.player

internal data class IptvVodTrackingProgress(
    val durationMs: Long,
    val percent: Float,
)
