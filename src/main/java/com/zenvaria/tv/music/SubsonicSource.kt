/*
 * Talks to a Subsonic-compatible server over OkHttp and maps its JSON replies into the app's music
 * models. Each request goes through call, which builds a rest/<method> URL carrying the username,
 * token, salt, API version, client name and json format from the config. call then runs the GET on
 * the IO dispatcher and hands the body to parseResponse, which unwraps the subsonic-response
 * envelope or throws MusicServerException. The public methods pick out their list and map each
 * entry with parseAlbum, parseArtist or parseTrack. Cover and stream URLs come from the same
 * builder, so they carry the same credentials without a request being made.
 */
package com.zenvaria.tv.music

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Subsonic / Navidrome source for the [MusicSource] contract.
 *
 *  - auth is `u` + salt `s` + token `t = md5(password + s)`, both taken from the config.
 *  - stream and cover URLs carry the credentials as query params (that is the Subsonic spec).
 *  - endpoints live under `/rest/`.
 */
class SubsonicSource(
    private val http: OkHttpClient,
    private val config: MusicServerConfig
) : MusicSource {

    /**
     * These helpers live in the companion so URLs and reply parsing work from a config alone,
     * without a SubsonicSource instance.
     */
    companion object {
        const val API_VERSION = "1.16.1"
        const val CLIENT_NAME = "ARVIO"

        /**
         * Salted credentials per Subsonic spec: returns (token, salt), where the salt is
         * 8 random bytes as hex and token = md5(password + salt).
         */
        fun credentials(password: String): Pair<String, String> {
            // A fresh SecureRandom fills 8 bytes on every call, so repeated calls give a different
            // salt and token for the same password.
            val bytes = ByteArray(8)
            SecureRandom().nextBytes(bytes)
            // Each byte becomes two lowercase hex digits, so the salt is 16 characters; a byte of
            // 10 gives "0a" and a byte of -1 gives "ff".
            val salt = bytes.joinToString("") { "%02x".format(it) }
            return Pair(md5Hex(password + salt), salt)
        }

        /**
         * Returns the 32-character lowercase hex form of the 16-byte MD5 digest of the UTF-8 bytes
         * of value.
         */
        fun md5Hex(value: String): String {
            val digest = MessageDigest.getInstance("MD5")
                .digest(value.toByteArray(Charsets.UTF_8))
            return digest.joinToString("") { "%02x".format(it) }
        }

        /**
         * The base URL keeps its own path, and rest and method are appended after it, so a base
         * path of /music with method ping gives /music/rest/ping; extra params follow the fixed
         * ones, and toHttpUrl throws on a base OkHttp cannot parse.
         */
        fun buildUrl(config: MusicServerConfig, method: String, vararg params: Pair<String, String>): HttpUrl =
            config.baseUrl.toHttpUrl().newBuilder()
                .addPathSegment("rest")
                .addPathSegment(method)
                .addQueryParameter("u", config.username)
                .addQueryParameter("t", config.token)
                .addQueryParameter("s", config.salt)
                .addQueryParameter("v", API_VERSION)
                .addQueryParameter("c", CLIENT_NAME)
                .addQueryParameter("f", "json")
                .apply { params.forEach { addQueryParameter(it.first, it.second) } }
                .build()

        /**
         * Returns the inner subsonic-response object rather than the root, and callers read their
         * payload keys from it.
         */
        fun parseResponse(body: String): JsonObject {
            val root = runCatching { JsonParser.parseString(body).getAsJsonObject() }.getOrNull()
                ?: throw MusicServerException("Not a Subsonic server")
            val resp = root.obj("subsonic-response")
            // A JSON reply without a status field is rejected the same way as a body that is not a
            // JSON object at all.
            if (!resp.has("status")) throw MusicServerException("Not a Subsonic server")
            if (resp.str("status") != "ok") {
                val err = resp.obj("error")
                // The server's message is preferred; without one the text is "Subsonic error" plus
                // the code, and trim drops the trailing space when the code is missing too.
                throw MusicServerException(err.str("message") ?: "Subsonic error ${err.int("code") ?: ""}".trim())
            }
            return resp
        }
    }

    /**
     * The blocking execute runs on the IO dispatcher, so callers may suspend from the main thread.
     */
    private suspend fun call(method: String, vararg params: Pair<String, String>): JsonObject =
        withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url(method, *params)).get().build()
            // use closes the response on both the success and throw paths, and a non-2xx status
            // throws with its code before the envelope is checked.
            http.newCall(request).execute().use { r ->
                if (!r.isSuccessful) throw MusicServerException("HTTP ${r.code}")
                parseResponse(r.body?.string().orEmpty())
            }
        }

    internal fun url(method: String, vararg params: Pair<String, String>): HttpUrl =
        buildUrl(config, method, *params)

    /** A coverArt id -> an image URL. Credentials live in the URL by Subsonic design. */
    private fun coverUrl(coverId: String?): String? {
        // A null or blank id yields no URL instead of a getCoverArt request with an empty id.
        if (coverId.isNullOrBlank()) return null
        return url("getCoverArt", Pair("id", coverId), Pair("size", "600")).toString()
    }

    override suspend fun albums(shelf: AlbumShelf, size: Int): List<MusicAlbum> {
        val type = when (shelf) {
            AlbumShelf.NEWEST -> "newest"
            AlbumShelf.RECENT -> "recent"
            AlbumShelf.FREQUENT -> "frequent"
            AlbumShelf.RANDOM -> "random"
            AlbumShelf.ALPHABETICAL -> "alphabeticalByName"
        }
        // Size is clamped to 1..500 before sending, so 0 becomes 1 and 1000 becomes 500.
        val res = call("getAlbumList2", Pair("type", type), Pair("size", size.coerceIn(1, 500).toString()))
        return res.obj("albumList2").list("album").map { it.parseAlbum() }
    }

    override suspend fun artists(): List<MusicArtist> {
        val res = call("getArtists")
        // The reply groups artists into indexes, each with its own artist list; flatMap joins them
        // into one list in server order.
        return res.obj("artists").list("index")
            .flatMap { it.list("artist") }
            .map { it.parseArtist() }
    }

    override suspend fun artistAlbums(artistId: String): List<MusicAlbum> {
        val res = call("getArtist", Pair("id", artistId))
        // Sorted newest year first; sortedByDescending puts albums with no year last.
        return res.obj("artist").list("album").map { it.parseAlbum() }.sortedByDescending { it.year }
    }

    override suspend fun albumTracks(albumId: String): List<MusicTrack> {
        val res = call("getAlbum", Pair("id", albumId))
        return res.obj("album").list("song").map { it.parseTrack() }
    }

    override suspend fun search(query: String): MusicSearchResult {
        val res = call(
            "search3",
            Pair("query", query),
            Pair("artistCount", "12"),
            Pair("albumCount", "24"),
            Pair("songCount", "40")
        )
        val result = res.obj("searchResult3")
        return MusicSearchResult(
            artists = result.list("artist").map { it.parseArtist() },
            albums = result.list("album").map { it.parseAlbum() },
            tracks = result.list("song").map { it.parseTrack() }
        )
    }

    override suspend fun radio(seed: MusicTrack): List<MusicTrack> {
        // Asks for up to 50 songs similar to the seed, which is sent only by its id.
        val res = call("getSimilarSongs", Pair("id", seed.id), Pair("count", "50"))
        return res.obj("similarSongs").list("song").map { it.parseTrack() }
    }

    override suspend fun reportPlayed(trackId: String) {
        // submission=true records a finished play rather than a now-playing notice.
        call("scrobble", Pair("id", trackId), Pair("submission", "true"))
    }

    /** Connection self-test. */
    suspend fun ping() {
        // Completes only if the server answers with status ok, since call throws on any HTTP or
        // envelope failure.
        call("ping")
    }

    // --- Parsing ---

    internal fun JsonObject.parseAlbum(): MusicAlbum = MusicAlbum(
        id = str("id").orEmpty(),
        name = str("name") ?: str("title") ?: str("album").orEmpty(),
        artist = str("artist").orEmpty(),
        artistId = str("artistId"),
        coverUrl = coverUrl(str("coverArt")),
        year = int("year"),
        trackCount = int("songCount")
    )

    /**
     * Because the check is a prefix test, https URLs pass it too, while a relative path is never
     * joined to the base URL.
     */
    internal fun JsonObject.parseArtist(): MusicArtist = MusicArtist(
        id = str("id").orEmpty(),
        name = str("name").orEmpty(),
        // Only an absolute artistImageUrl is used; otherwise fall back to the coverArt id.
        coverUrl = str("artistImageUrl")?.takeIf { it.startsWith("http") }
            ?: coverUrl(str("coverArt")),
        albumCount = int("albumCount")
    )

    /**
     * The cover falls back from coverArt to albumId, duration defaults to 0, and the stream URL is
     * built from the track id, so a track with no id still gets a stream URL with an empty id
     * parameter.
     */
    internal fun JsonObject.parseTrack(): MusicTrack = MusicTrack(
        id = str("id").orEmpty(),
        title = str("title").orEmpty(),
        artist = str("artist").orEmpty(),
        album = str("album").orEmpty(),
        albumId = str("albumId"),
        durationSec = int("duration") ?: 0,
        coverUrl = coverUrl(str("coverArt") ?: str("albumId")),
        streamUrl = url("stream", Pair("id", str("id").orEmpty())).toString(),
        trackNumber = int("track")
    )
}
