package com.zenvaria.tv.data.api

/**
 * Item counts of an MDBList add/remove response block, per media kind; a missing key reads as null.
 */
data class MdbCounts(
    val movies: Int? = null,
    val shows: Int? = null
)
