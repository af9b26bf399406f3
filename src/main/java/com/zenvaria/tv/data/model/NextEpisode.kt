package com.zenvaria.tv.data.model

/**
 * The episode a series continues with; the display numbers are set when they differ from the
 * stored (TMDB) season and episode numbers.
 */
data class NextEpisode(
    val id: Int,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val name: String,
    val displaySeasonNumber: Int? = null,
    val displayEpisodeNumber: Int? = null
)
