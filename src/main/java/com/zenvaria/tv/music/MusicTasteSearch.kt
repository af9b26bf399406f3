package com.zenvaria.tv.music

/** A search query and the time it was made. */
data class MusicTasteSearch(val query: String, val at: Long = 0L)
