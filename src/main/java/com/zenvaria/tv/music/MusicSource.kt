package com.zenvaria.tv.music

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * What the music UI talks to.
 */
interface MusicSource {
    /** The home rails: newest, recent, frequent and random albums, loaded in parallel, empty rails dropped. */
    suspend fun shelves(): List<MusicShelf> = coroutineScope {
        // The order here is the rail order on screen, because results are awaited in list order.
        listOf(AlbumShelf.NEWEST, AlbumShelf.RECENT, AlbumShelf.FREQUENT, AlbumShelf.RANDOM)
            .map { shelf ->
                async {
                    // Only a NEWEST failure propagates; the other rails fall back to empty.
                    val albums = if (shelf == AlbumShelf.NEWEST) {
                        // A failure here also cancels the other rails, since they share this
                        // coroutineScope.
                        albums(shelf, 24)
                    } else {
                        runCatching { albums(shelf, 24) }.getOrDefault(emptyList())
                    }
                    // The rail title is the enum constant's name.
                    MusicShelf(shelf.name, albums, shelf)
                }
            }
            .map { it.await() }
            .filter { it.albums.isNotEmpty() }
    }

    /** The full browse list behind a shelf. */
    suspend fun albums(shelf: AlbumShelf, size: Int = 30): List<MusicAlbum>

    suspend fun albumTracks(albumId: String): List<MusicTrack>

    suspend fun artistAlbums(artistId: String): List<MusicAlbum>

    suspend fun artists(): List<MusicArtist>

    suspend fun search(query: String): MusicSearchResult

    /** A queue seeded by [seed]; empty unless the source provides one. */
    suspend fun radio(seed: MusicTrack): List<MusicTrack> = emptyList()

    /** Reports a played track. */
    suspend fun reportPlayed(trackId: String)
}
