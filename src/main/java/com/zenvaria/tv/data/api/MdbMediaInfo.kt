package com.zenvaria.tv.data.api

/** MDBList's page of one title (`tmdb/{type}/{id}`); only its ratings are read. */
data class MdbMediaInfo(
    val ratings: List<MdbRating>? = null
)
