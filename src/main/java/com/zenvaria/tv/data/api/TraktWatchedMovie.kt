package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** One movie of the account's watched history (`sync/watched/movies`): how often and when last. */
data class TraktWatchedMovie(
    val plays: Int = 0,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    @SerializedName("last_updated_at") val lastUpdatedAt: String = "",
    val movie: TraktWatchlistMedia = TraktWatchlistMedia()
)
