package com.zenvaria.tv.data.api

/**
 * Item counts of a Trakt sync response block, per media kind; a missing key reads as null.
 */
data class TraktSyncCounts(
    val movies: Int? = null,
    val shows: Int? = null,
    val seasons: Int? = null,
    val episodes: Int? = null
)
