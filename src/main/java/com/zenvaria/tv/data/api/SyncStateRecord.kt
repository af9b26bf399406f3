package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** A row of the cloud account's sync state (table sync_state): when a provider last synced. */
data class SyncStateRecord(
    val provider: String = "",
    @SerializedName("last_synced_at") val lastSyncedAt: String? = null,
    @SerializedName("movies_count") val moviesCount: Int = 0,
    @SerializedName("episodes_count") val episodesCount: Int = 0
)
