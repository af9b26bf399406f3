package com.zenvaria.tv.data.api

/**
 * A video of a YouTube search: [duration] and [views] are the texts YouTube shows,
 * [durationSeconds] the parsed length (null when YouTube gives none, as for live streams).
 */
data class YouTubeSearchVideo(
    val id: String,
    val title: String,
    val channel: String? = null,
    val duration: String? = null,
    val durationSeconds: Int? = null,
    val views: String? = null,
    val thumbnail: String? = null
)
