package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** A paused playback of the account (`sync/playback`): a movie, or an episode of a show. */
data class TraktPlaybackItem(
    val id: Long = 0L,
    val progress: Float = 0f,
    @SerializedName("paused_at") val pausedAt: String? = null,
    val type: String? = null,
    val movie: TraktWatchlistMedia? = null,
    val show: TraktWatchlistMedia? = null,
    val episode: TraktPlaybackEpisode? = null
)

/** The episode of a [TraktPlaybackItem]; [runtime] is in minutes. */
data class TraktPlaybackEpisode(
    val season: Int = 0,
    val number: Int = 0,
    val runtime: Int? = null
)
