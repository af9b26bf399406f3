package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** One entry of a Trakt watchlist: a movie or a show, and when it was listed. */
data class TraktWatchlistItem(
    val rank: Int? = null,
    @SerializedName("listed_at") val listedAt: String? = null,
    val type: String? = null,
    val movie: TraktWatchlistMedia? = null,
    val show: TraktWatchlistMedia? = null
)

/** The movie or show of a [TraktWatchlistItem]. */
data class TraktWatchlistMedia(
    val title: String? = null,
    val year: Int? = null,
    val ids: TraktWatchlistIds = TraktWatchlistIds()
)

/** Ids Trakt gives for a watchlist movie or show. */
data class TraktWatchlistIds(
    val trakt: Int? = null,
    val imdb: String? = null,
    val tmdb: Int? = null
)
