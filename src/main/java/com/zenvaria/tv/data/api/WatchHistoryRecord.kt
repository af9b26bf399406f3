package com.zenvaria.tv.data.api

/**
 * One row of the cloud account's watch history: how far a movie or an episode was watched.
 * Property names are the table's column names; times are ISO-8601 strings.
 */
data class WatchHistoryRecord(
    val media_type: String = "",
    val show_tmdb_id: Int = 0,
    val season: Int? = null,
    val episode: Int? = null,
    val progress: Float = 0f,
    val duration_seconds: Long = 0L,
    val position_seconds: Long = 0L,
    val updated_at: String? = null,
    val paused_at: String? = null,
    val id: String? = null,
    val user_id: String? = null,
    val profile_id: String? = null
)
