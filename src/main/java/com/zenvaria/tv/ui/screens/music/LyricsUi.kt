package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicLyrics

/** Lyrics loading state for one track. */
data class LyricsUi(
    val trackId: String,
    val loading: Boolean = true,
    val lyrics: MusicLyrics? = null,
    val failed: Boolean = false,
)
