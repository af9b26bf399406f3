package com.zenvaria.tv.data.api

/**
 * Ids of a title on MDBList; the app identifies titles by their TMDB id.
 */
data class MdbIds(
    val tmdb: Int? = null
)
