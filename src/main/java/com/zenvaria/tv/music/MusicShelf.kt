package com.zenvaria.tv.music

/** A labelled row of albums on the home screen. */
data class MusicShelf(
    val key: String,
    val albums: List<MusicAlbum>,
    val kind: AlbumShelf? = null,
    val title: String? = null,
)
