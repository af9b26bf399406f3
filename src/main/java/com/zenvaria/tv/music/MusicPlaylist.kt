/*
 * Immutable playlist value; tracks default to empty and origin to null.
 */
package com.zenvaria.tv.music

data class MusicPlaylist(
    val id: String,
    val name: String,
    val tracks: List<MusicTrack> = emptyList(),
    val origin: String? = null,
)
