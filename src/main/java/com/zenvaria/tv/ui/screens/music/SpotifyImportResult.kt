package com.zenvaria.tv.ui.screens.music

/** Outcome of a Spotify playlist import. */
data class SpotifyImportResult(
    val playlists: Int = 0,
    val found: Int = 0,
    val total: Int = 0,
    val error: String? = null,
)
