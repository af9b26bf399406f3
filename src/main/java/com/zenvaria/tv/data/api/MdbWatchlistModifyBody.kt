package com.zenvaria.tv.data.api

/**
 * Body of an MDBList list add/remove: the titles by TMDB id, movies and shows apart. A kind with
 * nothing to change stays null and is left out of the JSON.
 */
data class MdbWatchlistModifyBody(
    val movies: List<MdbTmdbRef>? = null,
    val shows: List<MdbTmdbRef>? = null
)
