/*
 * Holds optional movie and show lists, both null unless given.
 */
package com.zenvaria.tv.data.api

data class MdbWatchedBody(
    val movies: List<MdbIdsItem>? = null,
    val shows: List<MdbWatchedShowRef>? = null,
)
