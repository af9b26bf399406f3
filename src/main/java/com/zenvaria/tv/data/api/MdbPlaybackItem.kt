/*
 * Holds one playback entry parsed with Gson. The snake_case JSON keys map onto camelCase fields,
 * and every field is nullable, so a key that is missing stays null.
 */
package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

data class MdbPlaybackItem(
    val id: Long? = null,
    val progress: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = null,
    @SerializedName("updated_at_ts")
    val updatedAtTs: Long? = null,
    @SerializedName("paused_at")
    val pausedAt: String? = null,
    val runtime: Int? = null,
    val type: String? = null,
    val movie: MdbMovieInfo? = null,
    val show: MdbShowInfo? = null,
    val episode: MdbEpisodeInfo? = null
)
