@file:JvmName("LiveCueSchedulerKt")
@file:JvmMultifileClass

package com.zenvaria.tv.ui.screens.tv.live.aisubs

import kotlin.math.ceil

/** Hard segment cap. */
const val LIVE_MAX_SEGMENT_MS = 5_000L

private const val DEFAULT_LATENCY_P95_MS = 5_000L
private const val DELAY_MARGIN_MS = 1_000L

/**
 * Auto lead time: latency p95 + one segment + [DELAY_MARGIN_MS], clamped to
 * [6 s, 15 s]. Uses a 5 s p95 when latency isn't known.
 */
fun autoLiveAiSubsDelayMs(latencyP95Ms: Long?): Long =
    ((latencyP95Ms ?: DEFAULT_LATENCY_P95_MS) + LIVE_MAX_SEGMENT_MS + DELAY_MARGIN_MS).coerceIn(6_000, 15_000)

/** p95 of [samples], or null with fewer than [minSamples] samples. */
fun percentile95(samples: List<Long>, minSamples: Int = 3): Long? {
    if (samples.size < minSamples) return null
    val sorted = samples.sorted()
    // For example, 10 samples give ceil(9 × 0.95) = 9, which is the largest sample.
    val index = ceil((sorted.size - 1) * 0.95).toInt().coerceIn(0, sorted.size - 1)
    return sorted[index]
}
