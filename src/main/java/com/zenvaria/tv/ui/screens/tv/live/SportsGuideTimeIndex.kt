package com.zenvaria.tv.ui.screens.tv.live

import kotlin.math.abs

/**
 * One-hour start buckets per sport; [matching] returns the events whose start lies within ±2h,
 * in the guide's source order.
 */
internal class SportsGuideTimeIndex(guide: List<SportsGuideEvent>) {
  /**
   * floorDiv keeps pre-epoch (negative) times in the right bucket; plain division would round
   * toward zero.
   */
  private val buckets = guide.withIndex().groupBy { it.value.sport to Math.floorDiv(it.value.programme.startUtcMillis, HOUR_MS) }

  fun matching(
    sport: GuideSport,
    startsAt: Long,
    includes: (SportsGuideEvent) -> Boolean,
  ): List<SportsGuideEvent> {
    // With a 2h window, five hourly buckets are scanned, e.g. 14:30 covers buckets 12 to 16.
    val firstBucket = Math.floorDiv(startsAt - WINDOW_MS, HOUR_MS)
    val lastBucket = Math.floorDiv(startsAt + WINDOW_MS, HOUR_MS)
    return (firstBucket..lastBucket)
      .flatMap { bucket -> buckets[sport to bucket].orEmpty() }
      .filter { abs(it.value.programme.startUtcMillis - startsAt) <= WINDOW_MS && includes(it.value) }
      .sortedBy { it.index }
      .map { it.value }
  }

  private companion object {
    const val HOUR_MS = 60L * 60L * 1000L
    const val WINDOW_MS = 2L * HOUR_MS
  }
}
