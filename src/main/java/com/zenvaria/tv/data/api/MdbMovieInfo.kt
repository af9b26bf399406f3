package com.zenvaria.tv.data.api

/**
 * The movie of an MDBList playback entry. All fields nullable with defaults, so partial JSON
 * still parses.
 */
data class MdbMovieInfo(
    val title: String? = null,
    val year: Int? = null,
    val ids: MdbIds? = null
)
