/*
 * Holds one album's id, name, artist and cover, with optional artist id, year and track count.
 */
package com.zenvaria.tv.music

data class MusicAlbum(
    val id: String,
    val name: String,
    val artist: String,
    val artistId: String?,
    val coverUrl: String?,
    val year: Int? = null,
    val trackCount: Int? = null,
)
