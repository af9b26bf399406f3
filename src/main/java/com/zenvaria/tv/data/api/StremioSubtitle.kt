package com.zenvaria.tv.data.api

/**
 * A Stremio add-on subtitles answer.
 */
data class StremioSubtitlesResponse(
    val subtitles: List<StremioSubtitle>? = null
)

/**
 * One subtitle file offered by an add-on; every field is optional.
 */
data class StremioSubtitle(
    val id: String? = null,
    val url: String? = null,
    val lang: String? = null,
    val label: String? = null
)
