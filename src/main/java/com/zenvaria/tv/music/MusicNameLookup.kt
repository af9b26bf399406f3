package com.zenvaria.tv.music

import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * At most two names are searched, bounding the extra requests to two.
 */
object MusicNameLookup {
    private const val MAX_NAMES = 2

    // True when the name has at least one letter and every letter is Latin.
    private fun isLatin(name: String): Boolean =
        name.any { it.isLetter() } && !needsLookup(name)

    // Latin spellings for a query: the top artist hit plus the artists of tracks titled exactly like the query.
    suspend fun latinNames(
        http: OkHttpClient,
        query: String,
        baseUrl: String = "https://api.deezer.com"
    ): List<String> = coroutineScope {
        fun search(kind: String) = async {
            try {
                val url = baseUrl.toHttpUrl().newBuilder()
                    .apply {
                        addPathSegment("search")
                        addPathSegment(kind)
                        addQueryParameter("q", query)
                        addQueryParameter("limit", "5")
                    }
                    .build()
                list(withContext(Dispatchers.IO) { MusicAddonSource.fetchJson(http, url) }, "data")
            } catch (_: Throwable) {
                emptyList()
            }
        }

        val artists = search("artist")
        val tracks = search("track")
        val wanted = SpotifyImport.normalize(query)
        // Only the top artist hit is trusted; more artists come from tracks whose normalized title
        // equals the query.
        val artistNames = artists.await().take(1).mapNotNull { it.str("name") }
        (artistNames +
            tracks.await().filter { SpotifyImport.normalize(it.str("title").orEmpty()) == wanted }
                .mapNotNull { it.obj("artist").str("name") })
            .filter { isLatin(it) }
            .distinctBy { SpotifyImport.normalize(it) }
            .take(MAX_NAMES)
    }

    // Whether the normalized name appears as whole words in the normalized artist string.
    internal fun isArtist(artist: String, name: String): Boolean {
        val key = SpotifyImport.normalize(name)
        // Padding with spaces makes the match whole-word: "ab" is found in "ab cd" but not in
        // "abc". An empty key never matches.
        return key.isNotEmpty() && " ${SpotifyImport.normalize(artist)} ".contains(" $key ")
    }

    internal fun merge(direct: MusicSearchResult, byName: List<Pair<String, MusicSearchResult>>): MusicSearchResult {
        // With no names, the direct result is returned as is and matchedNames keeps its default.
        if (byName.isEmpty()) return direct
        val names = byName.map { it.first }
        return MusicSearchResult(
            artists = (byName.flatMap { (name, r) ->
                r.artists.filter { SpotifyImport.normalize(it.name) == SpotifyImport.normalize(name) }
            } + direct.artists).distinctBy { it.id },
            albums = (byName.flatMap { (name, r) -> r.albums.filter { isArtist(it.artist, name) } } +
                direct.albums).distinctBy { it.id },
            tracks = (byName.flatMap { (name, r) -> r.tracks.filter { isArtist(it.artist, name) } } +
                direct.tracks).distinctBy { it.id },
            playlists = direct.playlists,
            aliases = names
        )
    }

    // True when the query contains a letter from a script other than Latin.
    fun needsLookup(query: String): Boolean = query.any { char ->
        char.isLetter() &&
            Character.UnicodeScript.of(char.code) != Character.UnicodeScript.LATIN
    }

    suspend fun search(
        source: MusicSource,
        query: String,
        names: suspend (String) -> List<String>
    ): MusicSearchResult = coroutineScope {
        // A failing search counts as an empty result, so the other searches still get merged.
        val direct = async { runCatching { source.search(query) }.getOrDefault(MusicSearchResult()) }
        // The name lookup runs while the direct search is already in flight; each Latin name then
        // gets its own concurrent search.
        val byName = names(query).map { name ->
            async { name to runCatching { source.search(name) }.getOrDefault(MusicSearchResult()) }
        }.awaitAll()
        // Direct hits go after the by-name hits, so distinctBy keeps the by-name copy of any
        // shared id; by-name lists come in the order the names were returned.
        merge(direct.await(), byName)
    }
}
