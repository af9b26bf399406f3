package com.zenvaria.tv.data.api

/**
 * Answer to a Trakt sync add/remove (watchlist, history, lists): added, already existing and
 * deleted counts. A block the service leaves out is null.
 */
data class TraktSyncResponse(
    val added: TraktSyncCounts? = null,
    val existing: TraktSyncCounts? = null,
    val deleted: TraktSyncCounts? = null
)
