/*
 * Pairs a list of sports guide events with a schedule key.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal data class SportsScheduleSnapshot(
    val key: SportsScheduleKey,
    val events: List<SportsGuideEvent>
)
