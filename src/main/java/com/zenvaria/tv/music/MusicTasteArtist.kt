package com.zenvaria.tv.music

/** One learned music interest and when it was last played for recency weighting. */
data class MusicTasteArtist(
    val name: String,
    val plays: Int = 1,
    val lastPlayed: Long = 0L,
)
