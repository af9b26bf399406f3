package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** What the account is playing now (`users/me/watching`): a movie, or an episode of a show. */
data class TraktWatching(
    @SerializedName("started_at") val startedAt: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    val type: String? = null,
    val movie: TraktWatchlistMedia? = null,
    val show: TraktWatchlistMedia? = null,
    val episode: TraktNextEpisode? = null
)
