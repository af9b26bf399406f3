package com.zenvaria.tv.data.model

import com.zenvaria.tv.ui.screens.details.minQualityThreshold
import com.zenvaria.tv.ui.screens.details.qualityScoreForAutoPlay

/**
 * The caps auto-play keeps to: the highest resolution it may start ([maxQuality], "Any" for no
 * cap, else "720p", "1080p", "4K" ...) and the largest file in GB ([maxSizeGb], 0 for no cap).
 */
data class AutoplayLimits(
    val maxQuality: String = "Any",
    val maxSizeGb: Int = 0,
) {
    /** The highest rank on the scale of [qualityScoreForAutoPlay] auto-play may start; no cap is the largest. */
    val qualityScore: Int
        get() = minQualityThreshold(maxQuality).takeIf { it > 0 } ?: Int.MAX_VALUE

    /** Whether [stream], of [sizeBytes] (0 when unknown), is within both caps. */
    fun allows(stream: StreamSource, sizeBytes: Long): Boolean =
        qualityScoreForAutoPlay(stream) <= qualityScore &&
            (maxSizeGb <= 0 || sizeBytes <= 0L || sizeBytes <= maxSizeGb * 1024L * 1024L * 1024L)
}
