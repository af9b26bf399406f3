package com.zenvaria.tv.music

import com.google.gson.JsonObject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * The native Eclipse-media-addon backend.
 *
 * Parses an addon's JSON API (catalogs, albums, playlists, artists, search) into one normalised
 * model ([MusicTrack]/[MusicAlbum]/[MusicArtist]).
 *
 * Eclipse addons model music as CATALOGS: each catalog carries a `type` (track / album / artist /
 * playlist) plus an `id`, fetched with `GET /catalog/{id}?skip=0`.
 */
class EclipseAddonSource(
    private val http: OkHttpClient,
    val addon: MusicAddon,
) : MusicSource {

    /**
     * Each catalog is fetched in its own coroutine, so a failure in any one cancels the scope and
     * the whole call.
     */
    override suspend fun shelves(): List<MusicShelf> = coroutineScope {
        // One fetch per catalog that is neither search-only nor artist-typed, run concurrently and
        // collected in the addon's own catalog order. Missing and empty shelves are dropped.
        addon.catalogs.filter { !it.searchOnly && it.type != "artist" }
            .map { async(block = EclipseAddonSourceShelvesClosure2x2x1(this@EclipseAddonSource, it)) }
            .mapNotNull { it.await() }
            .filter { it.albums.isNotEmpty() }
    }

    /** Every artist catalog, fetched concurrently and folded into one list deduplicated by id. */
    override suspend fun artists(): List<MusicArtist> = coroutineScope {
        // Artist catalogs are left out of shelves() and handled here instead.
        addon.catalogs.filter { it.type == "artist" }
            .map { async(block = EclipseAddonSourceArtistsClosure2x2x1(this@EclipseAddonSource, it)) }
            .flatMap { it.await() }
            .distinctBy { it.id }
    }

    override suspend fun albums(shelf: AlbumShelf, size: Int): List<MusicAlbum> {
        // Only the alphabetical shelf is served; every other shelf kind yields nothing for this
        // source.
        if (shelf != AlbumShelf.ALPHABETICAL) return emptyList()
        // A "browse everything" shelf: flatten every album carried by the catalog shelves, skip the
        // folded catalog albums, dedupe by id, and sort.
        return shelves()
            .flatMap { it.albums }
            .filterNot { it.id.startsWith(CATALOG) }
            .distinctBy { it.id }
            .sortedWith(EclipseAddonSourceAlbumsInlinedSortedByClosure())
    }

    override suspend fun albumTracks(albumId: String): List<MusicTrack> {
        // The catalog check comes first, so a "catalog:" id is never sent to the album or playlist
        // endpoints.
        if (albumId.startsWith(CATALOG)) {
            // A folded catalog album: fetch that catalog's track items and use the catalog's name
            // where a track names no album.
            val catalogId = albumId.removePrefix(CATALOG)
            // An unknown catalog id gives an empty name, so tracks that name no album keep an
            // empty album.
            val albumName = addon.catalogs.firstOrNull { it.id == catalogId }?.name.orEmpty()
            // Items that declare no type are kept as tracks; only items whose type is present and
            // differs from "track" are dropped.
            return catalogItems(catalogId)
                .filter { str(it, "type")?.let { t -> t == "track" } != false }
                .mapIndexed { i, item -> parseTrack(item, album = null, index = i) }
                .map { it.copy(album = it.album.ifEmpty { albumName }) }
        }
        val isPlaylist = albumId.startsWith(PLAYLIST)
        val resource = if (isPlaylist) "playlist" else "album"
        // Both prefixes are removed here, so an id that arrived with either one, or with neither,
        // still names the bare resource id.
        val id = albumId.removePrefix(PLAYLIST).removePrefix(ALBUM)
        val obj = get(url(resource, id))
        val album = parseAlbum(obj, resource)
        return list(obj, "tracks").mapIndexed { i, item ->
            parseTrack(item, if (isPlaylist) null else album, i)
        }
    }

    override suspend fun artistAlbums(artistId: String): List<MusicAlbum> {
        // The artist response's "albums" are always read as albums, never as playlists.
        val obj = get(url("artist", artistId))
        return list(obj, "albums").map { parseAlbum(it, "album") }
    }

    override suspend fun search(query: String): MusicSearchResult {
        // Every list in the search response is optional; a missing key gives an empty list for
        // that kind.
        val obj = get(url("search", query = mapOf("q" to query)))
        return MusicSearchResult(
            artists = list(obj, "artists").map { parseArtist(it) },
            albums = list(obj, "albums").map { parseAlbum(it, "album") },
            tracks = list(obj, "tracks").map { parseTrack(it, album = null, index = null) },
            playlists = list(obj, "playlists").map { parseAlbum(it, "playlist") },
        )
    }

    // No related tracks are offered.
    override suspend fun radio(track: MusicTrack): List<MusicTrack> = emptyList()

    // Plays are not reported.
    override suspend fun reportPlayed(trackId: String) {}

    /**
     * The blocking fetch runs on the IO dispatcher, so callers on other dispatchers are not held
     * up by the network call.
     */
    internal suspend fun get(url: HttpUrl): JsonObject =
        withContext(Dispatchers.IO) { MusicAddonSource.fetchJson(http, url) }

    /** The addon URL `/{segments…}` with [query] as query parameters. */
    private fun url(
        vararg segments: String,
        query: Map<String, String> = emptyMap(),
    ): HttpUrl {
        // The builder is made from the addon base URL. Each later segment goes after that base
        // path, and each query pair is added as one parameter.
        val builder = addon.baseUrl.toHttpUrl().newBuilder()
        for (segment in segments) builder.addPathSegment(segment)
        for ((k, v) in query) builder.addQueryParameter(k, v)
        return builder.build()
    }

    /** Fetch + read `items` of one catalog (`GET /catalog/{id}?skip=0`). */
    internal suspend fun catalogItems(catalogId: String): List<JsonObject> {
        // Only the first page is requested, with skip fixed at 0.
        val obj = get(url("catalog", catalogId, query = mapOf("skip" to "0")))
        return list(obj, "items")
    }

    /** An Eclipse artist dict → [MusicArtist]. */
    internal fun parseArtist(o: JsonObject): MusicArtist {
        // The name falls back from "name" to "title", then to an empty string.
        return MusicArtist(
            id = str(o, "id").orEmpty(),
            name = str(o, "name") ?: str(o, "title").orEmpty(),
            coverUrl = str(o, "artworkURL"),
        )
    }

    /** An Eclipse album/playlist dict → [MusicAlbum]. A [type] of `playlist` gives a `playlist:` id,
     *  anything else an `album:` id. */
    internal fun parseAlbum(o: JsonObject, type: String): MusicAlbum {
        val rawId = str(o, "id").orEmpty()
        val isPlaylist = type == "playlist"
        // Any existing "playlist:" or "album:" prefix is stripped before the one chosen by type is
        // added, so ids never stack prefixes. A raw "album:42" read as a playlist becomes
        // "playlist:42", and a missing id gives a bare "album:" or "playlist:".
        val id = (if (isPlaylist) PLAYLIST else ALBUM) + rawId.removePrefix(PLAYLIST).removePrefix(ALBUM)
        return MusicAlbum(
            id = id,
            name = str(o, "title") ?: str(o, "name").orEmpty(),
            artist = str(o, "artist") ?: str(o, "creator").orEmpty(),
            artistId = str(o, "artistId"),
            coverUrl = str(o, "artworkURL"),
            year = str(o, "year")?.take(4)?.toIntOrNull(),
            trackCount = int(o, "trackCount"),
        )
    }

    /** An Eclipse track dict → [MusicTrack]. A track carrying a direct `streamURL` plays it verbatim;
     *  one without gets an addon stream URI instead. */
    internal fun parseTrack(o: JsonObject, album: MusicAlbum?, index: Int?): MusicTrack {
        // A missing id becomes empty, and that empty id is also what goes into the addon stream
        // URI when no streamURL is given.
        val id = str(o, "id").orEmpty()
        return MusicTrack(
            id = id,
            title = str(o, "title").orEmpty(),
            artist = str(o, "artist") ?: album?.artist.orEmpty(),
            album = str(o, "album") ?: album?.name.orEmpty(),
            albumId = str(o, "albumId")?.let { ALBUM + it } ?: album?.id,
            durationSec = int(o, "duration")
                ?: long(o, "durationMs")?.let { (it / 1000L).toInt() }
                ?: 0,
            coverUrl = str(o, "artworkURL") ?: album?.coverUrl,
            streamUrl = str(o, "streamURL") ?: MusicAddonSource.addonStreamUri(addon.baseUrl, id, PROTOCOL),
            trackNumber = int(o, "trackNumber") ?: index?.let { it + 1 },
        )
    }

    /**
     * The prefixes are part of album ids handed out by parseAlbum and read back by albumTracks, so
     * changing one breaks ids that are already stored.
     */
    companion object {
        /** Protocol tag of this addon kind. */
        const val PROTOCOL = "eclipse"

        /** `albumId` prefixes that tell [albumTracks] which Eclipse resource + id an album string
         *  points at. */
        const val ALBUM = "album:"
        const val PLAYLIST = "playlist:"

        /** Folded catalog albums carry the catalog id behind this prefix. */
        const val CATALOG = "catalog:"

        /** Item types an Eclipse manifest may declare. */
        private val ITEM_TYPES = setOf("track", "album", "artist", "playlist", "file")

        /**
         * Pure detection: does [manifest] describe an Eclipse addon?
         *
         * A `music` type rules it out; otherwise `resources` must list `search` or `stream`, and
         * every declared type must be one of the Eclipse item types.
         */
        fun isEclipseManifest(manifest: JsonObject): Boolean {
            val resources = manifest.strings("resources")
            val types = manifest.strings("types")

            // A declared "music" type rules the manifest out before resources are checked.
            if ("music" in types) return false

            // The manifest needs at least one of "search" or "stream" among its resources.
            if ("search" !in resources && "stream" !in resources) return false

            // An empty types list passes this check, since all() holds on an empty collection.
            return types.all { it in ITEM_TYPES }
        }

        /** Parse an Eclipse `manifest.json` into a [MusicAddon] for the management UI. [base] is the
         *  base URL the manifest was fetched from. */
        fun parseManifest(base: String, manifest: JsonObject): MusicAddon {
            // Catalog entries without an id are skipped. A missing name falls back to the id, and
            // a missing type falls back to "album".
            val catalogs = list(manifest, "catalogs").mapNotNull { o ->
                val id = str(o, "id") ?: return@mapNotNull null
                MusicAddonCatalog(
                    id,
                    str(o, "name") ?: id,
                    false,
                    false,
                    str(o, "type") ?: "album",
                )
            }
            // When the manifest has no id, the base URL stands in as the id.
            val reviewedId = str(manifest, "id") ?: base
            // Prefer the addon's own manifest name; the host is only a last-resort fallback.
            val reviewedName = str(manifest, "name") ?: base.substringAfter("://", base).substringBefore('/')
            return MusicAddon(
                baseUrl = base,
                id = reviewedId,
                name = reviewedName,
                catalogs = catalogs,
                protocol = PROTOCOL,
            )
        }

        /** Resolve a track to a direct URL via the addon's `/stream/{trackId}` endpoint. */
        @Throws(MusicServerException::class)
        fun resolveStream(http: OkHttpClient, baseUrl: String, trackId: String): String {
            val builder = baseUrl.toHttpUrl().newBuilder()
            builder.addPathSegment("stream")
            builder.addPathSegment(trackId)
            val url = builder.build()
            // A response with no "url" string is reported as a MusicServerException instead of
            // returning null.
            return str(MusicAddonSource.fetchJson(http, url), "url")
                ?: throw MusicServerException("No stream for this track")
        }

        /** The primitive values, as strings, of the array under [name] in this object, or empty when
         *  absent/not an array. */
        private fun JsonObject.strings(name: String): List<String> {
            // Non-primitive array elements are skipped rather than failing the whole read.
            val el = this[name] ?: return emptyList()
            if (!el.isJsonArray) return emptyList()
            val out = ArrayList<String>()
            for (item in el.asJsonArray) {
                if (item.isJsonPrimitive) out.add(item.asString)
            }
            return out
        }
    }
}
