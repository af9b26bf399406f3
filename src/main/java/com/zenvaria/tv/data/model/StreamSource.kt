package com.zenvaria.tv.data.model

/**
 * A playable stream found for a title: a Stremio stream object (url or infoHash, behaviorHints)
 * plus the add-on it came from.
 */
data class StreamSource(
    val source: String = "",
    val addonId: String = "",
    val url: String? = null,
    val infoHash: String? = null,
    val quality: String = "",
    // Size label as shown, e.g. "1.4 GB".
    val size: String = "",
    val sizeBytes: Long? = null,
    val behaviorHints: StreamBehaviorHints? = null,
    // Subtitles the add-on sends with this stream.
    val subtitles: List<Subtitle> = emptyList(),
    // A video source's own title, length label (e.g. "12:04") and line below the title.
    val title: String = "",
    val duration: String = "",
    val subtitle: String = ""
)

/**
 * Stremio behaviour hints of a stream.
 */
data class StreamBehaviorHints(
    val notWebReady: Boolean? = null,
    val cached: Boolean? = null,
    val bingeGroup: String? = null
)
