package com.zenvaria.tv.data.repository

/** Trakt sync of [profileId] has failed since [since] (epoch millis) while still connected. */
data class TraktSyncPause(
    val profileId: String,
    val since: Long
)
