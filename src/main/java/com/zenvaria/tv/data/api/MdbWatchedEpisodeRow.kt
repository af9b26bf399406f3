/*
 * Pairs an optional episode with its last_watched_at time string.
 */
package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

data class MdbWatchedEpisodeRow(
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    val episode: MdbEpisodeInfo? = null,
)
