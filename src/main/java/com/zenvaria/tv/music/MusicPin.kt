/*
 * Holds a flat snapshot of a pinned album, artist or playlist: the companion's of overloads copy
 * fields in with a MusicPinType tag, and toAlbum or toArtist rebuild from them; a playlist pin
 * keeps no tracks.
 */
package com.zenvaria.tv.music

data class MusicPin(
    val type: MusicPinType,
    val id: String,
    val name: String,
    val subtitle: String = "",   // album: the artist name
    val coverUrl: String? = null,
    val artistId: String? = null, // albums only
) {
    /** Reconstruct the album from the stored pin snapshot. */
    fun toAlbum(): MusicAlbum = MusicAlbum(
        id = id, name = name, artist = subtitle,
        artistId = artistId, coverUrl = coverUrl,
    )
    fun toArtist(): MusicArtist = MusicArtist(
        id = id, name = name, coverUrl = coverUrl,
    )

    companion object {
        fun of(album: MusicAlbum) = MusicPin(
            MusicPinType.ALBUM, album.id, album.name,
            subtitle = album.artist, coverUrl = album.coverUrl,
            artistId = album.artistId,
        )
        fun of(artist: MusicArtist) = MusicPin(
            MusicPinType.ARTIST, artist.id, artist.name, coverUrl = artist.coverUrl,
        )
        // The cover is the first non-null track cover, or null when no track has one.
        fun of(playlist: MusicPlaylist) = MusicPin(
            MusicPinType.PLAYLIST, playlist.id, playlist.name,
            coverUrl = playlist.tracks.firstOrNull { it.coverUrl != null }?.coverUrl,
        )
    }
}
