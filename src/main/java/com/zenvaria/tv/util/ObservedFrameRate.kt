/*
 * Holds one frame-rate sample, its cache key and when it was observed.
 */
package com.zenvaria.tv.util

data class ObservedFrameRate(
    val key: String?,
    val fps: Float,
    val observedAt: Long,
)
