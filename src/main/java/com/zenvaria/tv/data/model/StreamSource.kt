package com.zenvaria.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * A playable stream found for a title: a Stremio stream object (name, description line, url or
 * infoHash, behaviorHints) plus the add-on it came from.
 */
data class StreamSource(
    // The stream's `name`; the add-on's name when it has none.
    @SerializedName("name") val source: String = "",
    val addonId: String = "",
    val url: String? = null,
    val infoHash: String? = null,
    // The stream's description line: `description`, or `title` in older add-ons.
    @SerializedName(value = "description", alternate = ["title"]) val quality: String = "",
    // Size label as shown, e.g. "1.4 GB".
    val size: String = "",
    val sizeBytes: Long? = null,
    val behaviorHints: StreamBehaviorHints? = null,
    // Subtitles the add-on sends with this stream.
    val subtitles: List<Subtitle> = emptyList(),
    // A video source's own title, length label (e.g. "12:04") and line below the title. A stream
    // object's `title` is its description line, so the title is kept under another key.
    @SerializedName("videoTitle") val title: String = "",
    val duration: String = "",
    val subtitle: String = ""
)

/**
 * Stremio behaviour hints of a stream.
 */
data class StreamBehaviorHints(
    val notWebReady: Boolean? = null,
    val cached: Boolean? = null,
    val bingeGroup: String? = null,
    // The file's size in bytes and its OpenSubtitles hash, which subtitle add-ons match on.
    val videoSize: Long? = null,
    val videoHash: String? = null
)
