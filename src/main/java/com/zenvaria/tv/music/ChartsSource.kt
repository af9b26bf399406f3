package com.zenvaria.tv.music

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * MusicSource backed by Deezer's public API: daily chart shelves of playlists, personal
 * "For You" rows from the taste profile, playlist search and artist radio.
 */
class ChartsSource(
    private val http: OkHttpClient,
    private val language: String,
    private val cacheDir: File? = null,
    private val baseUrl: String = DEEZER_API,
    deviceCountry: String? = null,
    private val taste: suspend () -> MusicTaste = { MusicTaste() },
    private val now: () -> Long = { System.currentTimeMillis() },
    // Injectable date provider for the daily cache and the personal memo.
    private val today: () -> LocalDate = { LocalDate.now() },
) : MusicSource {

    // Charts are per country, derived from the language and the device country.
    private val country: String = ChartCatalog.country(language, deviceCountry)

    // Memo of the last personal shelves, keyed by day, seeds and searches.
    private val personalCache = HashMap<String, List<MusicShelf>>()

    // At most four requests in flight; a quota error (code 4) is retried once after a pause.
    private val gate = Semaphore(permits = 4)

    override suspend fun shelves(): List<MusicShelf> = coroutineScope {
        // Personal rows are fetched in parallel with the charts; any failure there
        // leaves no personal rows instead of failing the charts.
        val personalJob = async { runCatching { personalShelves() }.getOrDefault(emptyList()) }
        // If the charts throw, the scope cancels the personal job, and shelves() fails as a whole.
        val chartShelves = chartShelves()
        val personal = personalJob.await()
        // Chart rows drop albums already shown in personal rows; rows left under
        // three albums drop. Personal rows go after the first chart rows.
        val servedIds = personal.flatMap { row -> row.albums.map { it.id } }.toHashSet()
        // The filter runs after the personal rows are complete, so chart rows are trimmed against
        // every personal album. A chart shelf left with two albums is dropped.
        val elided = chartShelves.mapNotNull { shelf ->
            val fresh = shelf.albums.filterNot { it.id in servedIds }
            if (fresh.size < 3) null else shelf.copy(albums = fresh)
        }
        // With four chart rows this gives chart 1, chart 2, the personal rows, then chart 3 and
        // chart 4. With fewer than two chart rows, the personal rows come last.
        elided.take(PERSONAL_AFTER) + personal + elided.drop(PERSONAL_AFTER)
    }

    private suspend fun chartShelves(): List<MusicShelf> {
        val day = today()
        // The day is part of the file name, so yesterday's file is never read. The sweep below
        // deletes it.
        val cache = cacheDir?.let { File(it, "music-charts-$language-$country-$day.json") }
        cache?.takeIf { it.exists() }?.let { file ->
            // Unreadable or empty cache entry: fall through and fetch again.
            runCatching { decodeShelves(file.readText()) }.getOrNull()?.takeIf { it.isNotEmpty() }
                ?.let { return it }
        }
        // Rows are fetched in parallel; a failed row stays empty instead of failing the set.
        val rows = ChartCatalog.rows(language, day, country)
        val rowAlbums = coroutineScope {
            rows.map { row ->
                async { row to runCatching { row.query?.let { search(it).playlists }.orEmpty() }.getOrDefault(emptyList()) }
            }.awaitAll()
        }
        // An album already shown in an earlier row is skipped in later rows.
        val seen = HashSet<String>()
        // The rows keep catalog order, so an album shared by two rows stays in the earlier one.
        // Each album is marked as seen before the cap applies, so albums past twenty in a row are
        // also withheld from later rows.
        val shelves = rowAlbums.mapNotNull { (row, albums) ->
            val fresh = albums.filter { seen.add(it.id) }.take(MAX_PER_ROW)
            if (fresh.size < 3) null else MusicShelf(SHELF_PREFIX + row.key, fresh, title = row.title)
        }
        // A failed set is never written to the cache, so the next call fetches again.
        if (shelves.isEmpty()) throw MusicServerException("Charts unavailable")
        if (cache != null) {
            runCatching {
                // Sweep other days' caches so the dir stays a single-file cache.
                cache.parentFile?.listFiles { f ->
                    f.name.startsWith("music-charts-") && f.name != cache.name
                }?.forEach { it.delete() }
                // Failure to sweep or write is ignored, because the shelves are already built. The
                // next call then refetches.
                cache.writeText(encodeShelves(shelves))
            }
        }
        return shelves
    }

    // Entries missing a key or albums are dropped, since Gson can leave non-null fields null. A
    // null document decodes to an empty list, which makes the caller fetch again.
    private fun decodeShelves(json: String): List<MusicShelf> =
        Gson().fromJson(json, Array<MusicShelf>::class.java)
            ?.filter { it.key != null && it.albums != null }
            .orEmpty()
            .toList()

    private fun encodeShelves(shelves: List<MusicShelf>): String = Gson().toJson(shelves)

    private suspend fun get(url: HttpUrl): JsonObject = gate.withPermit {
        // The call runs at most twice, and the second attempt never retries. For example, two
        // quota errors in a row end in the exception below.
        repeat(2) { attempt ->
            val json = withContext(Dispatchers.IO) {
                MusicAddonSource.fetchJson(http, url)
            }
            val error = json["error"]?.takeIf { it.isJsonObject }?.asJsonObject
            if (error != null) {
                // Only the first attempt may retry, and only on a quota error. The retry re-enters
                // the loop while still holding the same permit, so a paused request keeps its slot
                // in the gate.
                if (attempt == 0 && error.int("code") == QUOTA_ERROR) {
                    delay(1500)
                    return@repeat
                }
                throw MusicServerException(error.str("message") ?: "Charts unavailable")
            }
            return@withPermit json
        }
        // This is reached only when both attempts hit a quota error. Every other outcome has
        // already returned the json or thrown.
        throw MusicServerException("Charts unavailable")
    }

    private val trackCache = HashMap<String, List<MusicTrack>>()

    private suspend fun mixTracks(artistId: String): List<MusicTrack> {
        // Mix and playlist entries share this map. The MIX prefix keeps an artist id from
        // colliding with a playlist id.
        val cached = synchronized(trackCache) { trackCache[MIX + artistId] }
        if (cached != null) return cached
        val json = get(url("artist", artistId, "radio", query = mapOf("limit" to "50")))
        val tracks = json.list("data").map(::parseTrack).distinctBy { it.id }
        synchronized(trackCache) { trackCache[MIX + artistId] = tracks }
        return tracks
    }

    /**
     * Personal rows from the taste profile: a row per seed artist of the day plus a row
     * from recent searches. Memoized per day, seeds and searches.
     */
    suspend fun personalShelves(): List<MusicShelf> {
        val profile = taste()
        if (profile.isEmpty()) return emptyList()
        val day = today()
        val seeds = profile.artistsForToday(now(), day.toEpochDay())
        val searches = profile.recentSearches()
        val memoKey = "$day|$seeds|$searches"
        // The key contains the day, so the first call on a new day misses. The clear below then
        // leaves only today's entry, which keeps the memo at one entry.
        synchronized(personalCache) { personalCache[memoKey] }?.let { return it }
        val t = ChartCatalog.personalTitles(language)
        val shelves = coroutineScope {
            val artistRows = seeds.map { name -> async { runCatching { artistRow(name, t) }.getOrNull() } }
            val searchShelf = async { runCatching { searchRow(searches, t) }.getOrNull() }
            artistRows.awaitAll().filterNotNull() + listOfNotNull(searchShelf.await())
        }
        // Clearing and storing under one lock means a reader never sees an empty memo after the
        // new shelves are stored.
        synchronized(personalCache) { personalCache.clear(); personalCache[memoKey] = shelves }
        return shelves
    }

    /**
     * The artist found by name plus its related artists, each as a mix card; omitted
     * below three distinct cards.
     */
    internal suspend fun artistRow(name: String, titles: ChartCatalog.PersonalTitles): MusicShelf? {
        val target = SpotifyImport.normalize(name)
        val match = get(url("search", "artist", query = mapOf("q" to name, "limit" to "5")))
            .list("data")
            .firstOrNull { SpotifyImport.normalize(it.str("name").orEmpty()) == target }
        val artistId = match?.str("id") ?: return null
        val related = get(url("artist", artistId, "related", query = mapOf("limit" to "20"))).list("data")
        // The matched artist leads the row. A related artist equal to it is removed by id.
        val mixes = (listOf(match) + related).map { parseMix(it, titles.mix) }.distinctBy { it.id }
        // Related artists can be missing, so a lone match yields no row.
        if (mixes.size < 3) return null
        return MusicShelf(
            "$SHELF_PREFIX${PERSONAL}artist:$artistId",
            mixes,
            title = String.format(titles.because, match.str("name") ?: name),
        )
    }

    /**
     * One shelf from the recent searches: the results of each query are taken round-robin,
     * deduplicated and capped; below three hits the shelf is omitted.
     */
    internal suspend fun searchRow(queries: List<String>, titles: ChartCatalog.PersonalTitles): MusicShelf? {
        if (queries.isEmpty()) return null
        val batches = coroutineScope {
            queries.map { query ->
                async { runCatching { search(query).playlists }.getOrDefault(emptyList()) }
            }.awaitAll()
        }
        val interleaved = ArrayList<MusicAlbum>()
        // The round-robin takes the first hit of every query, then every second hit, and so on.
        // For batches [a,b,c] and [d], this gives a,d,b,c.
        val longest = batches.maxOfOrNull { it.size } ?: 0
        for (index in 0 until longest) {
            for (batch in batches) {
                batch.getOrNull(index)?.let { interleaved.add(it) }
            }
        }
        val hits = interleaved.distinctBy { it.id }.take(MAX_PER_ROW)
        if (hits.size < 3) return null
        return MusicShelf("$SHELF_PREFIX${PERSONAL}searches", hits, title = titles.searches)
    }

    override suspend fun search(query: String): MusicSearchResult {
        val json = get(url("search", "playlist", query = mapOf("q" to query, "limit" to "25")))
        val playlists = json.list("data")
            .filter { (it.int("nb_tracks") ?: 0) >= MIN_TRACKS }
            .map { parsePlaylist(it) }
        return MusicSearchResult(playlists = playlists)
    }

    override suspend fun artistAlbums(artistId: String): List<MusicAlbum> = emptyList()

    override suspend fun artists(): List<MusicArtist> = emptyList()

    override suspend fun albums(shelf: AlbumShelf, size: Int): List<MusicAlbum> = emptyList()

    override suspend fun albumTracks(albumId: String): List<MusicTrack> {
        if (albumId.startsWith(MIX)) return mixTracks(albumId.removePrefix(MIX))
        val id = albumId.removePrefix(PLAYLIST)
        synchronized(trackCache) { trackCache[id] }?.let { return it }
        val all = mutableListOf<MusicTrack>()
        var offset = 0
        while (true) {
            // Pages hold 100 tracks, and the index advances by the number of tracks actually
            // returned. The loop stops on an empty page, on no next link, or at 300 tracks or
            // more, so a full last page can push the total up to 399 before duplicates are
            // removed.
            val page = get(url("playlist", id, "tracks", query = mapOf("limit" to "100", "index" to offset.toString())))
            val chunk = page.list("data").map { parseTrack(it) }
            all += chunk
            offset += chunk.size
            if (chunk.isEmpty() || page.str("next") == null || all.size >= MAX_TRACKS) break
        }
        // Only the deduplicated list is cached, keyed by the id without the PLAYLIST prefix.
        val unique = all.distinctBy { it.id }.also { tracks ->
            synchronized(trackCache) { trackCache[id] = tracks }
        }
        return unique
    }

    // Deezer has no play counter to report.
    override suspend fun reportPlayed(trackId: String) {}

    override suspend fun radio(seed: MusicTrack): List<MusicTrack> {
        val artist = MusicTaste.primaryArtist(seed.artist)
        if (artist.isBlank()) return emptyList()
        val target = SpotifyImport.normalize(artist)
        val arr = get(url("search", "artist", query = mapOf("q" to artist, "limit" to "5"))).list("data")
        val match = arr.firstOrNull { SpotifyImport.normalize(it.str("name").orEmpty()) == target }
            ?: return emptyList()
        // The seed is recognised by its normalised title alone, so other versions with the same
        // title are dropped too.
        val needle = SpotifyImport.normalize(seed.title)
        val matchId = match.str("id") ?: return emptyList()
        // The artist's radio, without the seed track itself.
        return mixTracks(matchId)
            .filter { SpotifyImport.normalize(it.title) != needle }
            .take(RADIO_SIZE)
    }

    internal fun parsePlaylist(o: JsonObject): MusicAlbum = MusicAlbum(
        PLAYLIST + o.str("id").orEmpty(),
        o.str("title").orEmpty(),
        o.obj("user").str("name") ?: o.obj("creator").str("name").orEmpty(),
        null,
        o.str("picture_xl") ?: o.str("picture_big") ?: o.str("picture_medium"),
        trackCount = o.int("nb_tracks"),
    )

    /** An artist as a mix card; [subtitle] is shown under the artist's name. */
    internal fun parseMix(o: JsonObject, subtitle: String): MusicAlbum = MusicAlbum(
        MIX + o.str("id").orEmpty(),
        o.str("name").orEmpty(),
        subtitle,
        null,
        o.str("picture_xl") ?: o.str("picture_big") ?: o.str("picture_medium"),
    )

    internal fun parseTrack(o: JsonObject): MusicTrack {
        val album = o.obj("album")
        // The short title is preferred. The same title and the duration build the match uri.
        val title = o.str("title_short") ?: o.str("title").orEmpty()
        val artist = o.obj("artist").str("name").orEmpty()
        val duration = o.int("duration") ?: 0
        return MusicTrack(
            TRACK + o.str("id").orEmpty(),
            title,
            artist,
            album.str("title").orEmpty(),
            null,
            duration,
            album.str("cover_xl") ?: album.str("cover_big") ?: album.str("cover_medium"),
            MusicMatch.uri(title, artist, duration),
        )
    }

    private fun url(vararg segments: String, query: Map<String, String> = emptyMap()): HttpUrl =
        baseUrl.toHttpUrl().newBuilder().apply {
            segments.forEach(::addPathSegment)
            query.forEach { (k, v) -> addQueryParameter(k, v) }
        }.build()

    companion object {
        const val DEEZER_API = "https://api.deezer.com"
        const val KEY = "charts"
        const val SHELF_PREFIX = "charts:"
        const val PERSONAL = "you:"
        const val PLAYLIST = "playlist:"
        // Mix albums resolve to the artist's radio.
        const val MIX = "mix:"
        const val TRACK = "deezer:"
        private const val MIN_TRACKS = 8
        private const val MAX_PER_ROW = 20
        private const val RADIO_SIZE = 25
        private const val MAX_TRACKS = 300
        private const val QUOTA_ERROR = 4
        private const val PERSONAL_AFTER = 2

        // Only the part after the last slash is tested, so keys with a path-style prefix still
        // match. Personal keys also pass this test.
        fun isChartShelf(key: String): Boolean =
            key.substringAfterLast('/').startsWith(SHELF_PREFIX)

        fun isPersonalShelf(key: String): Boolean =
            key.substringAfterLast('/').startsWith(SHELF_PREFIX + PERSONAL)
    }
}
