package com.zenvaria.tv.music

import java.net.URLEncoder

/**
 * Resolves "play this metadata" entries to a concrete match in the *user's own*
 * sources.
 *
 * Seeds are encoded as phantom [MusicTrack]s with a per-track `streamUrl` of
 * `arvio-music-match://track?...`. [find] searches the given source and returns
 * the best match. Matches are kept in a small LRU so re-playing a converted
 * playlist doesn't hammer the server.
 */
object MusicMatch {
    const val SCHEME = "arvio-music-match"

    /**
     * Access order (third argument true) makes this an LRU: gets refresh an entry, and past 200
     * the least recently used is evicted.
     */
    private val cache = object : LinkedHashMap<String, MusicTrack>(64, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, MusicTrack>?): Boolean =
            size > 200
    }

    fun uri(title: String, artist: String, durationSec: Int): String =
        "$SCHEME://track?t=${title.urlEnc()}&a=${artist.urlEnc()}&d=$durationSec"

    /**
     * URLEncoder does form encoding, turning spaces into "+"; rewritten to %20 for a URI query.
     */
    private fun String.urlEnc() = URLEncoder.encode(this, "UTF-8").replace("+", "%20")

    /**
     * Raises [MusicMatchMissingException] when nothing in the user's library is
     * plausibly the same recording, so they're never played an unrelated track.
     */
    suspend fun find(source: MusicSource, title: String, artist: String, durationSec: Int): MusicTrack {
        // NUL separator so "a b"+"c" and "a"+"b c" cannot produce the same key.
        val key = "$artist\u0000$title"
        synchronized(cache) { cache[key] }?.let { return it }

        // A non-positive duration means unknown and is passed as null rather than 0 ms.
        val imported = ImportedTrack(title, artist, "", durationSec.takeIf { it > 0 }?.times(1000L))
        val query = listOf(artist, title).filter { it.isNotBlank() }.joinToString(" ")
        // Score is computed twice for the winner; 0.7 is the floor below which the best candidate
        // is still rejected.
        val best = source.search(query).tracks
            .filter { !it.streamUrl.startsWith("$SCHEME:") } // ignore other placeholders
            .maxByOrNull { SpotifyImport.score(imported, it) }
            ?.takeIf { SpotifyImport.score(imported, it) >= 0.7 }

        if (best != null) {
            synchronized(cache) { cache[key] = best }
            return best
        }
        // Misses are not cached, so a later search can succeed after the library changes.
        throw MusicMatchMissingException(title)
    }
}
