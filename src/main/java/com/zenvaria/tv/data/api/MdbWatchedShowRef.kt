package com.zenvaria.tv.data.api

/**
 * A show of an MDBList watched body; without [seasons] the whole show is meant.
 */
data class MdbWatchedShowRef(
    val ids: MdbIds,
    val seasons: List<MdbWatchedSeasonRef>? = null
)

/**
 * One season of a watched show reference and the episodes of it that are meant.
 */
data class MdbWatchedSeasonRef(
    val number: Int,
    val episodes: List<MdbWatchedEpisodeRef>
)
