package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** Watched progress of one show (`shows/{id}/progress/watched`): aired and completed episodes. */
data class TraktShowProgress(
    val aired: Int = 0,
    val completed: Int = 0,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    @SerializedName("next_episode") val nextEpisode: TraktNextEpisode? = null,
    val seasons: List<TraktSeasonProgress>? = null
)

/** The next episode to watch of a [TraktShowProgress], or the episode of a [TraktWatching]. */
data class TraktNextEpisode(
    val season: Int = 0,
    val number: Int = 0,
    val title: String? = null
)

/** Progress of one season of a [TraktShowProgress]. */
data class TraktSeasonProgress(
    val number: Int = 0,
    val episodes: List<TraktEpisodeProgress>? = null
)

/** Whether one episode is completed, and when it was last watched. */
data class TraktEpisodeProgress(
    val number: Int = 0,
    val completed: Boolean = false,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null
)
