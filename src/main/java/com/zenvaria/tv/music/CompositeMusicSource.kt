package com.zenvaria.tv.music

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Fans [MusicSource] reads out over several servers and presents them as one library.
 *
 * Ids are tagged `"<key>~<id>"`. Keys have any `~` replaced, so splitting a tagged id on
 * its FIRST `~` recovers the key and the source's own id.
 */
class CompositeMusicSource(
    private val sources: List<MusicSource>,
    keys: List<String> = sources.indices.map { it.toString() }
) : MusicSource {

    // A key must not contain the separator, or route() could not split a tagged id.
    private val keys = keys.map { it.replace(SEPARATOR, "_") }

    // Dispatch each source concurrently and concatenate the answers in source order.
    private suspend fun <T> each(block: suspend (Int, MusicSource) -> List<T>): List<T> = coroutineScope {
        // Inside coroutineScope, a failure in one source cancels the rest and is rethrown, so a
        // single failing server fails the whole read.
        val deferred = sources.mapIndexed { index, source ->
            async { block(index, source) }
        }
        // Awaiting in list order keeps results grouped by source order, whatever order the calls
        // finish in.
        deferred.flatMap { it.await() }
    }

    private fun route(id: String): Pair<Int, String>? {
        // An id without the separator yields an empty prefix. Only the first `~` splits, so an id
        // that itself contains `~` survives intact: "1~a~b" routes to key "1", id "a~b".
        val prefix = id.substringBefore(SEPARATOR, "")
        // If two keys are equal after replacement, indexOf always picks the first, so the later
        // source can never be routed to.
        val index = keys.indexOf(prefix)
        if (index < 0) return null
        return index to id.substringAfter(SEPARATOR)
    }

    // For example, key "1" and id "abc" give "1~abc".
    private fun tag(index: Int, id: String) = "${keys[index]}$SEPARATOR$id"

    /** A missing id stays null rather than acquiring a dangling tag. */
    private fun tagOrNull(index: Int, id: String?): String? = id?.let { tag(index, it) }

    private fun MusicTrack.tagged(index: Int) = copy(
        id = tag(index, id),
        albumId = tagOrNull(index, albumId)
    )

    private fun MusicArtist.tagged(index: Int) = copy(id = tag(index, id))

    private fun MusicAlbum.tagged(index: Int) = copy(
        id = tag(index, id),
        artistId = tagOrNull(index, artistId)
    )

    override suspend fun albums(shelf: AlbumShelf, size: Int): List<MusicAlbum> {
        val merged = each { i, source -> source.albums(shelf, size).map { it.tagged(i) } }
        // Only ALPHABETICAL promises an order; the other shelves keep each source's own order.
        return if (shelf == AlbumShelf.ALPHABETICAL) merged.sortedBy { it.name } else merged
    }

    override suspend fun artists(): List<MusicArtist> =
        each { i, source -> source.artists().map { it.tagged(i) } }.sortedBy { it.name }

    override suspend fun shelves(): List<MusicShelf> {
        if (sources.size == 1) return sources.first().shelves().map { shelf ->
            shelf.copy(albums = shelf.albums.map { it.tagged(0) })
        }

        // Each server's own shelves, keyed by server index, not a merge.
        val shelves = each { i, source ->
            source.shelves().map { shelf ->
                shelf.copy(
                    key = "$i/${shelf.key}",
                    albums = shelf.albums.map { it.tagged(i) }
                )
            }
        }
        if (shelves.isNotEmpty()) return shelves
        // No server offered shelves: fall back to the first source's.
        return sources.first().shelves().map { shelf ->
            shelf.copy(albums = shelf.albums.map { it.tagged(0) })
        }
    }

    override suspend fun albumTracks(albumId: String): List<MusicTrack> {
        val (index, id) = route(albumId) ?: return emptyList()
        return sources[index].albumTracks(id).map { it.tagged(index) }
    }

    override suspend fun artistAlbums(artistId: String): List<MusicAlbum> {
        val (index, id) = route(artistId) ?: return emptyList()
        return sources[index].artistAlbums(id).map { it.tagged(index) }
    }

    override suspend fun radio(seed: MusicTrack): List<MusicTrack> {
        val origin = route(seed.id)
        // Try the server the seed came from first, then the others; the first non-empty
        // answer wins.
        val order = listOfNotNull(origin?.first) + sources.indices.filter { it != origin?.first }
        for (index in order) {
            // The origin server gets the seed under its own untagged id. Every other server
            // receives the tagged seed unchanged.
            val routed = if (origin != null && index == origin.first) {
                seed.copy(id = origin.second)
            } else {
                seed
            }
            // A failing server counts as an empty answer, so the loop moves on to the next server
            // instead of aborting the radio.
            val tracks = runCatching { sources[index].radio(routed) }
                .getOrDefault(emptyList())
                // A radio that opens with the seed itself is not radio.
                .filterNot { it.id == routed.id }
            if (tracks.isNotEmpty()) return tracks.map { it.tagged(index) }
        }
        return emptyList()
    }

    override suspend fun reportPlayed(trackId: String) {
        val (index, id) = route(trackId) ?: return
        sources[index].reportPlayed(id)
    }

    override suspend fun search(query: String): MusicSearchResult {
        // Each answer is wrapped with its index, so the flattened list still knows which server to
        // tag it with.
        val parts = each { i, source -> listOf(i to source.search(query)) }
        return MusicSearchResult(
            artists = parts.flatMap { (i, r) -> r.artists.map { it.tagged(i) } },
            albums = parts.flatMap { (i, r) -> r.albums.map { it.tagged(i) } },
            tracks = parts.flatMap { (i, r) -> r.tracks.map { it.tagged(i) } },
            playlists = parts.flatMap { (i, r) -> r.playlists.map { it.tagged(i) } }
        )
    }

    companion object {
        const val SEPARATOR = "~"
    }
}
