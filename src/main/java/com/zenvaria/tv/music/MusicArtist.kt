package com.zenvaria.tv.music

// Music artist data model.
data class MusicArtist(
    val id: String,
    val name: String,
    val coverUrl: String?,
    val albumCount: Int? = null
)
