package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** One show of the account's watched history (`sync/watched/shows`) with its watched episodes. */
data class TraktWatchedShow(
    val plays: Int = 0,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    @SerializedName("last_updated_at") val lastUpdatedAt: String = "",
    val show: TraktWatchlistMedia = TraktWatchlistMedia(),
    val seasons: List<TraktWatchedSeason>? = null
)

/** A season of a [TraktWatchedShow]. */
data class TraktWatchedSeason(
    val number: Int = 0,
    val episodes: List<TraktWatchedEpisode> = emptyList()
)

/** A watched episode of a [TraktWatchedSeason]. */
data class TraktWatchedEpisode(
    val number: Int = 0,
    val plays: Int = 0,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null
)
