package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** A row of the cloud account's watched episodes (table watched_episodes). Times are ISO-8601. */
data class WatchedEpisodeRecord(
    @SerializedName("user_id") val userId: String,
    @SerializedName("profile_id") val profileId: String,
    @SerializedName("show_tmdb_id") val showTmdbId: Int,
    @SerializedName("season") val season: Int,
    @SerializedName("episode") val episode: Int,
    @SerializedName("tmdb_episode_id") val tmdbEpisodeId: Int? = null,
    @SerializedName("trakt_episode_id") val traktEpisodeId: Int? = null,
    @SerializedName("show_trakt_id") val showTraktId: Int? = null,
    val watched: Boolean = true,
    @SerializedName("watched_at") val watchedAt: String,
    val source: String,
    @SerializedName("updated_at") val updatedAt: String
)
