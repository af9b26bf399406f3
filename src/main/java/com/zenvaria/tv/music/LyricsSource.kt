package com.zenvaria.tv.music

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Client for the LRCLIB lyrics API (https://lrclib.net/api). [find] first tries the exact-match endpoint
 * with the album + duration hints and falls back to a search if that misses. Results are cached in-memory
 * so re-opening a track doesn't re-hit the network.
 */
class LyricsSource(
    private val http: OkHttpClient,
    private val baseUrl: String = LRCLIB,
) {

    private val cache = LyricsCache()

    suspend fun find(track: MusicTrack): MusicLyrics {
        // The NUL separators keep fields from running together, so "a b"+"c" and "a"+"b c" give
        // different keys; duration is part of the key because it changes which hits match.
        val key = "${track.artist}\u0000${track.title}\u0000${track.durationSec}"
        synchronized(cache) { cache[key] }?.let { return it }

        val title = cleanTitle(track.title)
        val artist = MusicTaste.primaryArtist(track.artist)

        var result: MusicLyrics? = null
        if (track.durationSec > 0) {
            result = fetch(
                url("get", "track_name" to title, "artist_name" to artist, "album_name" to track.album, "duration" to track.durationSec.toString()),
            )?.takeIf { it.isJsonObject }?.asJsonObject?.let(::parse)
        }
        // An exact match that parses to empty lyrics counts as a miss and still falls through to
        // search.
        if (result == null || result.isEmpty) {
            val results = fetch(url("search", "track_name" to title, "artist_name" to artist))
                ?.let { element ->
                    element as? JsonArray
                }
                ?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null }
                ?.let { pickBest(it, track.durationSec) }
            result = results ?: MusicLyrics()
        }

        // Empty results are cached too, so a track with no lyrics is not looked up again while it
        // stays in the cache.
        synchronized(cache) { cache[key] = result }
        return result
    }

    private suspend fun fetch(url: okhttp3.HttpUrl): JsonElement? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", USER_AGENT)
            .header("Accept", "application/json")
            .build()
        http.newCall(request).execute().use { response ->
            if (response.code == 404) return@withContext null
            if (!response.isSuccessful) throw MusicServerException("Lyrics: HTTP ${response.code}")
            // An unparseable body becomes null rather than an error, so it reads as a miss.
            runCatching { JsonParser.parseString(response.body?.string().orEmpty()) }.getOrNull()
        }
    }

    private fun url(endpoint: String, vararg params: Pair<String, String>) =
        baseUrl.toHttpUrl().newBuilder()
            .addPathSegment("api")
            .addPathSegment(endpoint)
            .apply { params.forEach { (name, value) -> if (value.isNotBlank()) addQueryParameter(name, value) } }
            .build()

    companion object {
        const val LRCLIB = "https://lrclib.net"
        private const val USER_AGENT = "ARVIO (https://lyrics-client.example)"

        /**
         * Strip the noise appended to titles that breaks lyric lookups: trailing "(feat. X)" / "(ft. X)"
         * credits and " - 2009 Remaster" style suffixes. Falls back to the raw title when stripping leaves
         * nothing.
         */
        internal fun cleanTitle(title: String): String {
            // Only bracketed credits are removed; a bare "feat. X" without brackets stays in the
            // title.
            val noFeat = title.replace(Regex("""(?i)\s*[(\[](feat\.?|ft\.?|featuring|with)\s[^)\]]*[)\]]"""), "")
            val noRemaster = noFeat.replace(
                Regex("""(?i)\s+-\s+.*(remaster|version|edit|mix|live|mono|stereo).*$"""), "",
            ).trim()
            // For example "(feat. X)" alone would strip to empty, so the raw title is kept.
            return noRemaster.ifEmpty { title }
        }

        internal fun parse(o: JsonObject): MusicLyrics = MusicLyrics(
            synced = str(o, "syncedLyrics")?.let(Lrc::parse) ?: emptyList(),
            plain = str(o, "plainLyrics")?.takeIf { it.isNotBlank() },
            instrumental = o["instrumental"]?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
        )

        /** Pick the best search hit: keep versions whose duration is within a few seconds of the track,
         * then prefer synced over plain. Returns null if the top hit has no usable lyrics. */
        internal fun pickBest(results: List<JsonObject>, durationSec: Int): MusicLyrics? {
            val candidates = results.filter { r ->
                val hitDur = r["duration"]?.takeIf { it.isJsonPrimitive }?.asDouble
                when {
                    // A hit without a duration is kept only when the track's own duration is
                    // unknown.
                    hitDur == null -> durationSec <= 0
                    durationSec <= 0 -> true
                    else -> kotlin.math.abs(hitDur - durationSec) <= 4.0
                }
            }
            val ranked = candidates.sortedByDescending { r ->
                when {
                    !str(r, "syncedLyrics").isNullOrBlank() -> 2
                    !str(r, "plainLyrics").isNullOrBlank() -> 1
                    else -> 0
                }
            }
            // Only the top-ranked hit is tried; if it parses empty, the result is null even when
            // lower hits might have text.
            return ranked.firstOrNull()?.let { parse(it) }?.takeIf { !it.isEmpty }
        }
    }
}
