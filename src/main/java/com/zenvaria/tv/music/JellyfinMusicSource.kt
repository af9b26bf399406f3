/*
 * Talks to a Jellyfin/Emby server over its REST API and maps the JSON replies into the app's
 * artist, album and track models. Each query method builds a URL from the configured base address,
 * sends it through get, which attaches the authorization header and parses the body, and then runs
 * the parse extensions over the returned Items array. Sign-in lives in the companion so it can run
 * before a user id and token exist. Those values then fill the MusicServerConfig that every
 * instance method reads.
 */
package com.zenvaria.tv.music

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Jellyfin/Emby client for [MusicSource]. Plain HTTP + JSON, parsed with Gson.
 *
 * Every request carries Emby's `MediaBrowser` authorization scheme. Before an access token
 * exists we still identify the *device* so the server recognises the client; after sign-in we
 * add the token on top.
 *
 * All calls run on Dispatchers.IO. Response parsing degrades gracefully (blank strings, empty
 * lists, null optionals) rather than throwing.
 */
class JellyfinMusicSource(
    private val http: OkHttpClient,
    private val config: MusicServerConfig
) : MusicSource {

    /**
     * Parses baseUrl again on every call, so each request starts from an untouched builder; a
     * malformed baseUrl makes toHttpUrl throw IllegalArgumentException here.
     */
    private fun base(): HttpUrl.Builder =
        config.baseUrl.toHttpUrl().newBuilder()

    /**
     * Any non-2xx status becomes an IOException carrying only the code. A body that is not a JSON
     * object, including an empty one, makes asJsonObject throw instead.
     */
    private suspend fun get(url: HttpUrl): JsonObject = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url)
            .header("Authorization", authorization(config.deviceId, config.token))
            .build()
        // use closes the response on both the success and throw paths, which releases the
        // connection back to the client.
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
        }
    }

    /**
     * Yields a path such as /Items/abc/Images/Primary?fillHeight=600&quality=90 under the base
     * URL; a null or blank id gives no URL at all.
     */
    private fun imageUrl(itemId: String?): String? {
        if (itemId.isNullOrBlank()) return null
        return base()
            .addPathSegment("Items").addPathSegment(itemId).addPathSegment("Images").addPathSegment("Primary")
            .addQueryParameter("fillHeight", "600").addQueryParameter("quality", "90")
            .build().toString()
    }

    /** Base for `/Users/{userId}/Items` — a fresh builder each call so requests never share state. */
    private fun userItems(): HttpUrl.Builder =
        base().addPathSegment("Users").addPathSegment(config.userId).addPathSegment("Items")

    /**
     * Reads the AlbumArtists listing, so only artists credited on an album appear, sorted by name
     * and capped at 1000 entries.
     */
    override suspend fun artists(): List<MusicArtist> {
        val url = base()
            .addPathSegment("Artists").addPathSegment("AlbumArtists")
            .addQueryParameter("UserId", config.userId)
            .addQueryParameter("SortBy", "SortName").addQueryParameter("SortOrder", "Ascending")
            .addQueryParameter("Limit", "1000")
            .build()
        return get(url).list("Items").map { it.parseArtist() }
    }

    /**
     * SortOrder applies to both keys, so newest year comes first and albums from the same year run
     * in reverse name order. ChildCount is requested so parseAlbum can fill trackCount.
     */
    override suspend fun artistAlbums(artistId: String): List<MusicAlbum> {
        val url = userItems()
            .addQueryParameter("IncludeItemTypes", "MusicAlbum").addQueryParameter("Recursive", "true")
            .addQueryParameter("AlbumArtistIds", artistId)
            .addQueryParameter("SortBy", "ProductionYear,SortName").addQueryParameter("SortOrder", "Descending")
            .addQueryParameter("Fields", "ChildCount")
            .build()
        return get(url).list("Items").map { it.parseAlbum() }
    }

    /**
     * Each shelf is one sort over all music albums; SortName is the tiebreaker for the dated and
     * counted shelves.
     */
    override suspend fun albums(shelf: AlbumShelf, size: Int): List<MusicAlbum> {
        // sort field and sort order per shelf
        val (sort, order) = when (shelf) {
            AlbumShelf.NEWEST -> "DateCreated,SortName" to "Descending"
            AlbumShelf.RECENT -> "DatePlayed,SortName" to "Descending"
            AlbumShelf.FREQUENT -> "PlayCount,SortName" to "Descending"
            AlbumShelf.RANDOM -> "Random" to "Ascending"
            AlbumShelf.ALPHABETICAL -> "SortName" to "Ascending"
        }
        val url = userItems()
            .addQueryParameter("IncludeItemTypes", "MusicAlbum").addQueryParameter("Recursive", "true")
            .addQueryParameter("SortBy", sort).addQueryParameter("SortOrder", order)
            .addQueryParameter("Limit", size.coerceIn(1, 500).toString())
            .addQueryParameter("Fields", "ChildCount")
        // Only the recent and frequent shelves are limited to played items, so albums never played
        // are left out of them.
        if (shelf == AlbumShelf.RECENT || shelf == AlbumShelf.FREQUENT) url.addQueryParameter("Filters", "IsPlayed")
        return get(url.build()).list("Items").map { it.parseAlbum() }
    }

    /**
     * Disc number sorts before track number, so disc 1 track 10 still plays before disc 2 track 1.
     */
    override suspend fun albumTracks(albumId: String): List<MusicTrack> {
        val url = userItems()
            .addQueryParameter("ParentId", albumId).addQueryParameter("IncludeItemTypes", "Audio")
            .addQueryParameter("Recursive", "true")
            .addQueryParameter("SortBy", "ParentIndexNumber,IndexNumber,SortName")
            .addQueryParameter("SortOrder", "Ascending")
            .build()
        return get(url).list("Items").map { it.parseTrack() }
    }

    /**
     * Sends an empty POST and closes the response without reading or checking its status, so an
     * error status passes silently while network errors still throw from execute.
     */
    override suspend fun reportPlayed(trackId: String) {
        withContext(Dispatchers.IO) {
            val url = base().addPathSegment("Users").addPathSegment(config.userId)
                .addPathSegment("PlayedItems").addPathSegment(trackId).build()
            val req = Request.Builder().url(url).header("Authorization", authorization(config.deviceId, config.token))
                .method("POST", ByteArray(0).toRequestBody(null)).build()
            http.newCall(req).execute().close()
        }
    }

    override suspend fun search(query: String): MusicSearchResult {
        val url = userItems()
            .addQueryParameter("SearchTerm", query)
            .addQueryParameter("IncludeItemTypes", "MusicArtist,MusicAlbum,Audio")
            .addQueryParameter("Recursive", "true").addQueryParameter("Limit", "80")
            .addQueryParameter("Fields", "ChildCount")
            .build()
        // One request covers all three kinds, so the limit of 80 is shared among them rather than
        // applied to each.
        val items = get(url).list("Items")
        // Items are split by their Type field, and any item whose type matches none of the three
        // is dropped.
        return MusicSearchResult(
            artists = items.filter { it.str("Type") == "MusicArtist" }.map { it.parseArtist() },
            albums = items.filter { it.str("Type") == "MusicAlbum" }.map { it.parseAlbum() },
            tracks = items.filter { it.str("Type") == "Audio" }.map { it.parseTrack() }
        )
    }

    /**
     * Asks the server for an instant mix of up to 50 tracks built around the seed track's id.
     */
    override suspend fun radio(seed: MusicTrack): List<MusicTrack> {
        val url = base().addPathSegment("Items").addPathSegment(seed.id).addPathSegment("InstantMix")
            .addQueryParameter("UserId", config.userId).addQueryParameter("Limit", "50")
            .build()
        return get(url).list("Items").map { it.parseTrack() }
    }

    // --- parsing -----------------------------------------------------------------------------

    /** Whether Jellyfin's ImageTags carry a Primary image. */
    private fun hasPrimaryImage(o: JsonObject): Boolean = o.obj("ImageTags").has("Primary")

    /**
     * An artist gets an image URL only when ImageTags lists a Primary image, so the UI never
     * requests artwork the server lacks.
     */
    internal fun JsonObject.parseArtist(): MusicArtist {
        val id = str("Id").orEmpty()
        return MusicArtist(id, str("Name").orEmpty(), if (hasPrimaryImage(this)) imageUrl(id) else null, int("AlbumCount"))
    }

    internal fun JsonObject.parseAlbum(): MusicAlbum {
        val id = str("Id").orEmpty()
        val artistItem = list("AlbumArtists").firstOrNull()
        // The flat AlbumArtist string takes precedence; otherwise the first AlbumArtists entry's
        // name is used, and otherwise an empty string.
        val artist = str("AlbumArtist") ?: artistItem?.str("Name").orEmpty()
        return MusicAlbum(
            id = id, name = str("Name").orEmpty(), artist = artist,
            artistId = artistItem?.str("Id"),
            coverUrl = if (hasPrimaryImage(this)) imageUrl(id) else null,
            year = int("ProductionYear"), trackCount = int("ChildCount")
        )
    }

    internal fun JsonObject.parseTrack(): MusicTrack {
        val id = str("Id").orEmpty()
        val albumId = str("AlbumId")
        // Track artists are joined with commas, so entries A and B give "A, B". When ArtistItems
        // yields no names, the album artist is used instead.
        val artist = list("ArtistItems").mapNotNull { it.str("Name") }.joinToString(", ")
            .ifEmpty { str("AlbumArtist").orEmpty() }
        // no Primary of its own → fall back to the album's cover
        val cover = when {
            hasPrimaryImage(this) -> imageUrl(id)
            // If AlbumId is missing, imageUrl receives null and the cover ends up null even though
            // the album has an image tag.
            str("AlbumPrimaryImageTag") != null -> imageUrl(albumId)
            else -> null
        }
        // RunTimeTicks counts 100-nanosecond ticks, so 2,450,000,000 ticks divide to 245 seconds,
        // with any fraction truncated. The stream URL is used without the header that get adds, so
        // the token travels in the api_key query parameter. static=true is also sent as a query
        // parameter.
        return MusicTrack(
            id = id, title = str("Name").orEmpty(), artist = artist,
            album = str("Album").orEmpty(), albumId = albumId,
            durationSec = ((long("RunTimeTicks") ?: 0L) / 10_000_000L).toInt(),
            coverUrl = cover,
            streamUrl = base().addPathSegment("Audio").addPathSegment(id).addPathSegment("stream")
                .addQueryParameter("static", "true").addQueryParameter("api_key", config.token)
                .build().toString(),
            trackNumber = int("IndexNumber")
        )
    }

    /**
     * Holds what is needed before an instance can be built: the header format and the sign-in
     * call.
     */
    companion object {
        /** Builds the `MediaBrowser` authorization header; a non-blank [token] authenticates. */
        fun authorization(deviceId: String, token: String? = null): String = buildString {
            append("MediaBrowser Client=\"ARVIO\", Device=\"Android\", DeviceId=\"")
            append(deviceId)
            append("\", Version=\"1.0\"")
            // With no usable token the header identifies only the device, which is how signIn
            // calls it.
            if (!token.isNullOrBlank()) {
                append(", Token=\"")
                append(token)
                append('"')
            }
        }

        /** Password sign-in, returning the user id and access token. Runs on Dispatchers.IO. */
        suspend fun signIn(http: OkHttpClient, baseUrl: String, username: String, password: String, deviceId: String): Pair<String, String> =
            withContext(Dispatchers.IO) {
                // The URL is built from the raw baseUrl argument because no config exists yet
                // during sign-in.
                val url = baseUrl.toHttpUrl().newBuilder()
                    .addPathSegment("Users").addPathSegment("AuthenticateByName")
                    .build()
                // The credentials are sent as a JSON object whose fields are Username and Pw.
                val body = JsonObject().apply {
                    addProperty("Username", username)
                    addProperty("Pw", password)
                }.toString().toRequestBody("application/json".toMediaType())
                val request = Request.Builder().url(url)
                    .header("Authorization", authorization(deviceId))
                    .post(body)
                    .build()
                http.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val json = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
                    // A reply with no User id or no AccessToken gives empty strings instead of an
                    // exception, so callers must check for blanks themselves.
                    val userId = json.obj("User").str("Id").orEmpty()
                    val token = json.str("AccessToken").orEmpty()
                    userId to token
                }
            }
    }
}
