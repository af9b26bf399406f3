/*
 * Reads a music addon's JSON endpoints over HTTP and maps them onto the MusicSource model.
 * Instance methods build URLs under the addon's baseUrl, fetch them on the IO dispatcher through
 * fetchJson, and turn "metas" entries into artists, albums and tracks. Calls that span catalogs
 * send one parallel request per catalog and drop catalogs that fail. The companion installs an
 * addon (normalize the URL, fetch manifest.json, parse its catalogs), and it builds and resolves
 * the custom stream URI used when a track has no direct stream URL.
 */
package com.zenvaria.tv.music

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class MusicAddonSource(private val http: OkHttpClient, val addon: MusicAddon) : MusicSource {

    /**
     * Moves the blocking OkHttp call off the caller's dispatcher; a MusicServerException from
     * fetchJson reaches the caller.
     */
    internal suspend fun get(url: HttpUrl): JsonObject =
        withContext(Dispatchers.IO) { fetchJson(http, url) }

    internal fun url(vararg segments: String): HttpUrl {
        val builder = addon.baseUrl.toHttpUrl().newBuilder()
        segments.forEach(builder::addPathSegment)
        return builder.build()
    }

    /**
     * A catalog whose request fails adds no artists instead of failing the call; an artist found
     * in several catalogs is kept once by id, first occurrence winning.
     */
    override suspend fun artists(): List<MusicArtist> = coroutineScope {
        addon.catalogs.filterNot { it.searchOnly }.map { catalog ->
            async {
                runCatching {
                    get(url("catalog", "music", "${catalog.id}.json"))
                }.getOrNull()
                    ?.list("metas")
                    ?.filter { it.str("type") == "artist" }
                    .orEmpty()
                    .map { it.parseArtist() }
            }
        }.flatMap { it.await() }.distinctBy { it.id }
    }

    /**
     * Unlike the catalog-wide calls, a failed request here throws to the caller.
     */
    override suspend fun artistAlbums(artistId: String): List<MusicAlbum> = get(url("meta", "artist", "$artistId.json"))
        .obj("meta").list("albums").map { it.parseAlbum() }

    /**
     * Only the alphabetical shelf has data: it calls shelves() again, merges albums by id and
     * sorts them by lowercased name; size is not applied.
     */
    override suspend fun albums(shelf: AlbumShelf, size: Int): List<MusicAlbum> =
        if (shelf != AlbumShelf.ALPHABETICAL) emptyList()
        else shelves().flatMap { it.albums }.distinctBy { it.id }
            .sortedBy { it.name.lowercase() }

    /**
     * The album is parsed from the same meta so each track can fall back to its artist, name, id
     * and cover; the zero-based index gives track number index+1 when an item has no "number".
     */
    override suspend fun albumTracks(albumId: String): List<MusicTrack> {
        val meta = get(url("meta", "album", "$albumId.json")).obj("meta")
        val album = meta.parseAlbum()
        return meta.list("videos").mapIndexed { index, item -> item.parseTrack(album, index) }
    }

    /**
     * These calls make no request; radio is always empty and reportPlayed does nothing.
     */
    override suspend fun radio(track: MusicTrack): List<MusicTrack> = emptyList()

    override suspend fun reportPlayed(trackId: String) = Unit

    /**
     * Only catalogs with a search extra are queried; their metas are pooled and split by "type",
     * items of any other type are dropped, and each kind is deduplicated by id.
     */
    override suspend fun search(query: String): MusicSearchResult = coroutineScope {
        val parts = addon.catalogs.filter { it.searchable }.map { catalog ->
            async {
                val body = runCatching {
                    // Form encoding turns spaces into +, and the query goes into one path segment
                    // shaped search=<query>.json.
                    val encoded = URLEncoder.encode(query, "UTF-8")
                    get(url("catalog", "music", "${catalog.id}", "search=$encoded.json"))
                }.getOrNull() ?: return@async emptyList<JsonObject>()
                body.list("metas")
            }
        }.flatMap { it.await() }
        MusicSearchResult(
            artists = parts.filter { it.str("type") == "artist" }
                .map { it.parseArtist() }.distinctBy { it.id },
            albums = parts.filter { it.str("type") == "album" }
                .map { it.parseAlbum() }.distinctBy { it.id },
            tracks = parts.filter { it.str("type") == "track" }
                .map { it.parseTrack(null, null) }.distinctBy { it.id }
        )
    }

    /** Home shelves: one per non-search-only catalog, fetched in parallel; empty shelves are dropped. */
    override suspend fun shelves(): List<MusicShelf> = coroutineScope {
        addon.catalogs.filterNot { it.searchOnly }.map { catalog ->
            async {
                // Every meta is parsed as an album whatever its type, and a failed or empty
                // catalog yields no shelf.
                val response = runCatching {
                    get(url("catalog", "music", "${catalog.id}.json"))
                }.getOrNull() ?: return@async null
                val albums = response.list("metas").map { it.parseAlbum() }
                if (albums.isEmpty()) return@async null
                // The addon id prefix keeps shelf ids from different addons apart.
                MusicShelf("${addon.id}:${catalog.id}", albums, title = catalog.name)
            }
        }.mapNotNull { it.await() }.filter { it.albums.isNotEmpty() }
    }

    internal fun JsonObject.parseArtist(): MusicArtist = MusicArtist(
        id = str("id").orEmpty(),
        name = str("name").orEmpty(),
        coverUrl = str("poster"),
        albumCount = int("albumCount")
    )

    /**
     * The year comes from the last four characters of releaseInfo, e.g. "1999-2001" gives 2001; if
     * they are not a number, the integer "year" is used. A missing id or name becomes an empty
     * string.
     */
    internal fun JsonObject.parseAlbum(): MusicAlbum = MusicAlbum(
        id = str("id").orEmpty(),
        name = str("name").orEmpty(),
        artist = str("artist").orEmpty(),
        artistId = str("artistId"),
        coverUrl = str("poster"),
        year = str("releaseInfo")?.takeLast(4)?.toIntOrNull() ?: int("year"),
        trackCount = int("trackCount")
    )

    internal fun JsonObject.parseTrack(album: MusicAlbum?, index: Int?): MusicTrack {
        val trackId = str("id").orEmpty()
        val streamUrl = list("streams").firstNotNullOfOrNull { it.str("url") }
            ?: addonStreamUri(addon.baseUrl, trackId)
        val trackNumber = int("number") ?: (index?.plus(1))
        // Item fields take priority over the album's; the title falls back to "name" and then to
        // empty, and a missing duration becomes 0.
        return MusicTrack(
            id = trackId,
            title = str("title") ?: str("name").orEmpty(),
            artist = str("artist") ?: album?.artist.orEmpty(),
            album = str("album") ?: album?.name.orEmpty(),
            albumId = str("albumId") ?: album?.id,
            durationSec = int("duration") ?: 0,
            coverUrl = str("thumbnail") ?: str("poster") ?: album?.coverUrl,
            streamUrl = streamUrl,
            trackNumber = trackNumber
        )
    }

    companion object {
        const val STREAM_SCHEME = "arvio-music-addon"

        /**
         * Every value is form-encoded, and &p= is appended only when a protocol is given.
         */
        fun addonStreamUri(
            baseUrl: String,
            trackId: String,
            protocol: String? = null
        ): String = "$STREAM_SCHEME://stream?base=${URLEncoder.encode(baseUrl, "UTF-8")}&id=${URLEncoder.encode(trackId, "UTF-8")}" +
            (protocol?.let { "&p=${URLEncoder.encode(it, "UTF-8")}" }.orEmpty())

        /**
         * Runs synchronously on the calling thread. A non-2xx status throws with its code; an
         * empty body or JSON that is not an object throws "Unexpected addon response"; use closes
         * the response.
         */
        internal fun fetchJson(http: OkHttpClient, url: HttpUrl): JsonObject {
            val request = Request.Builder().url(url).header("Accept", "application/json").get().build()
            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw MusicServerException("HTTP ${response.code}")
                return runCatching { JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject }
                    .getOrElse { throw MusicServerException("Unexpected addon response") }
            }
        }

        suspend fun install(http: OkHttpClient, input: String): MusicAddon = withContext(Dispatchers.IO) {
            val base = normalizeAddonUrl(input)
            parseManifest(base, fetchJson(http, "$base/manifest.json".toHttpUrl()))
        }

        /** Accepts a stremio:// deep link or an http(s) URL with or without the trailing
         * manifest.json. The result is the addon's base URL. */
        fun normalizeAddonUrl(input: String): String {
            val trimmed = input.trim()
            val http = if (trimmed.startsWith("stremio://", ignoreCase = true)) {
                "https://" + trimmed.substring(10)
            } else {
                trimmed
            }
            // Stripping a slash, then "/manifest.json", then a slash again handles both
            // ".../manifest.json/" and "x/".
            return normalizeServerUrl(
                http.removeSuffix("/").removeSuffix("/manifest.json").removeSuffix("/")
            )
        }

        @Throws(MusicServerException::class)
        fun parseManifest(base: String, manifest: JsonObject): MusicAddon {
            // Only catalogs of type music with an id are kept, and the name defaults to the id. A
            // search extra marks the catalog searchable, and an isRequired value of true marks it
            // search-only; a non-primitive isRequired counts as false.
            val catalogs = manifest.list("catalogs").filter { it.str("type") == "music" }.mapNotNull { catalog ->
                val id = catalog.str("id") ?: return@mapNotNull null
                val search = catalog.list("extra").firstOrNull { it.str("name") == "search" }
                val searchRequired = search?.get("isRequired")?.takeIf { it.isJsonPrimitive }?.asBoolean == true
                MusicAddonCatalog(id, catalog.str("name") ?: id, searchRequired, search != null)
            }
            val types = manifest.get("types")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.mapNotNull { it.takeIf { element -> element.isJsonPrimitive }?.asString }
                .orEmpty()
            // The manifest is accepted if its types list "music" or it has at least one music
            // catalog.
            if (!types.contains("music") && catalogs.isEmpty()) {
                throw MusicServerException("This is not a music addon")
            }
            return MusicAddon(
                base,
                manifest.str("id") ?: base,
                manifest.str("name") ?: base.substringAfter("://", base),
                catalogs
            )
        }

        @Throws(MusicServerException::class)
        fun resolveStream(
            http: OkHttpClient,
            baseUrl: String,
            trackId: String,
            protocol: String? = null
        ): String {
            // "eclipse" is handed to EclipseAddonSource; any other protocol, including null,
            // requests base/stream/track/<id>.json and returns the first stream url.
            if (protocol == "eclipse") {
                return EclipseAddonSource.resolveStream(http, baseUrl, trackId)
            }
            val url = baseUrl.toHttpUrl().newBuilder()
                .addPathSegment("stream")
                .addPathSegment("track")
                .addPathSegment("$trackId.json")
                .build()
            return fetchJson(http, url).list("streams").firstNotNullOfOrNull { it.str("url") }
                ?: throw MusicServerException("No stream for this track")
        }
    }
}
