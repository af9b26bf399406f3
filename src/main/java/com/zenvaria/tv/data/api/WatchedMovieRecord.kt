package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** A row of the cloud account's watched movies (table watched_movies). Times are ISO-8601. */
data class WatchedMovieRecord(
    @SerializedName("user_id") val userId: String,
    @SerializedName("profile_id") val profileId: String,
    @SerializedName("tmdb_id") val tmdbId: Int,
    @SerializedName("trakt_id") val traktId: Int? = null,
    val watched: Boolean = true,
    @SerializedName("watched_at") val watchedAt: String,
    val source: String,
    @SerializedName("updated_at") val updatedAt: String
)
