/*
 * Request models for Trakt history changes: movies sit flat under their ids, while episodes nest
 * as show ids, then season numbers, then episode numbers.
 */
package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** Body of a Trakt history add or remove: movies by ids, or episodes under their show's ids. */
data class TraktHistoryBody(
    val movies: List<TraktHistoryItem>? = null,
    val shows: List<TraktHistoryShow>? = null
)

/** A movie or an episode number, and when it was watched (adds only). */
data class TraktHistoryItem(
    val ids: TraktWatchlistIds? = null,
    val number: Int? = null,
    @SerializedName("watched_at") val watchedAt: String? = null
)

data class TraktHistoryShow(
    val ids: TraktWatchlistIds,
    val seasons: List<TraktHistorySeason>
)

/**
 * Each episode here is a TraktHistoryItem carrying only number, with an optional watchedAt.
 */
data class TraktHistorySeason(
    val number: Int,
    val episodes: List<TraktHistoryItem>
)
