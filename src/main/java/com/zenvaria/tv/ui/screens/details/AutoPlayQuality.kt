/*
 * Ranks streams by resolution for auto-play by searching their labels for resolution tokens, and
 * maps the minimum-quality setting onto the same scale so the two can be compared.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.StreamSource
import java.util.Locale

/**
 * The resolution rank of a stream for auto-play: 4K 4, 1440p 3, 1080p 2, 720p 1, lower or unknown
 * 0. Read from its quality label, else from its name (add-ons often put "1080p" there only).
 */
fun qualityScoreForAutoPlay(stream: StreamSource): Int =
    autoPlayQualityRank(stream.quality).takeIf { it > 0 } ?: autoPlayQualityRank(stream.source)

/**
 * The lowest rank a minimum-quality setting ("Any", "720p", "1080p", "4K") lets auto-play pick,
 * on the scale of [qualityScoreForAutoPlay]; "Any" gives 0.
 */
fun minQualityThreshold(minimumQuality: String): Int = autoPlayQualityRank(minimumQuality)

internal fun autoPlayQualityRank(label: String): Int {
    val text = label.lowercase(Locale.ROOT)
    // The highest rank is checked first, so "4K HDR 1080p upscale" gives 4; text with no known
    // token, including empty text, gives 0.
    return when {
        "2160" in text || "4k" in text || "uhd" in text -> 4
        "1440" in text || "2k" in text -> 3
        "1080" in text || "fhd" in text -> 2
        "720" in text -> 1
        else -> 0
    }
}
