package com.zenvaria.tv.data.api

/**
 * The episode of an MDBList playback or watched entry. All fields nullable with defaults.
 */
data class MdbEpisodeInfo(
    val season: Int? = null,
    val number: Int? = null,
    val title: String? = null
)
