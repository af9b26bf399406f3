package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** When the account last changed anything (`sync/last_activities`), per kind of item. */
data class TraktLastActivities(
    val all: String? = null,
    val movies: TraktActivityTimes? = null,
    val episodes: TraktActivityTimes? = null
)

/** The last watch and pause times of one kind of item. */
data class TraktActivityTimes(
    @SerializedName("watched_at") val watchedAt: String? = null,
    @SerializedName("paused_at") val pausedAt: String? = null
)
