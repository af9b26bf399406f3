package com.zenvaria.tv.music

/** Search results, grouped by kind. */
data class MusicSearchResult(
    val artists: List<MusicArtist> = emptyList(),
    val albums: List<MusicAlbum> = emptyList(),
    val tracks: List<MusicTrack> = emptyList(),
    val playlists: List<MusicAlbum> = emptyList(),
    /** Other names for the query, matched against artist names when ranking. */
    val aliases: List<String> = emptyList(),
) {
    val isEmpty get() = artists.isEmpty() && albums.isEmpty() && tracks.isEmpty() && playlists.isEmpty()
}
