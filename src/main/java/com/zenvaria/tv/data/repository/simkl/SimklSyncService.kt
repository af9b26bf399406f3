/*
 * Signs a profile in to Simkl with a PIN and keeps a cached copy of that profile's Simkl library
 * for the rest of the app. SimklAuthManager checks the PIN and supplies the token, which
 * SimklSyncService turns into a bearer header on every refresh. Refreshes run under a mutex and
 * compare Simkl's last-activity stamp with the recorded one to decide whether the library must be
 * read again. resolveMissingTmdbIds fills a cache of TMDB ids for rows that lack one, and
 * rebuildCaches reads that cache while turning the rows into per-status lists and watched sets, so
 * such rows appear only after the lookups. The getters refresh first when no usable snapshot
 * exists yet, then answer from these caches.
 */
package com.zenvaria.tv.data.repository.simkl

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.zenvaria.tv.data.api.SimklAllItemsResponse
import com.zenvaria.tv.data.api.SimklApi
import com.zenvaria.tv.data.api.SimklIds
import com.zenvaria.tv.data.api.SimklMovieRow
import com.zenvaria.tv.data.api.SimklPlaybackItem
import com.zenvaria.tv.data.api.SimklShowRow
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ContinueWatchingItem
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.SecureStorage
import com.zenvaria.tv.util.traktDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock

/** The Simkl PIN was entered too late or was withdrawn; a new one is needed. */
class SimklPinExpiredException(message: String) : Exception(message)

/** PIN sign-in to Simkl for the active profile; the token is kept by [SyncProviderStore]. */
@Singleton
class SimklAuthManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: SimklApi,
    private val profileManager: ProfileManager,
    private val syncProviderStore: SyncProviderStore
) {
    /** The active profile's access token, null without one. */
    suspend fun accessToken(): String? = SecureStorage.decrypt(
        context.traktDataStore.data.first()[syncProviderStore.simklAccessTokenKeyFor(profileManager.getProfileIdSync())],
        "arvio_simkl_access_token"
    )?.takeIf { it.isNotBlank() }

    /**
     * Only checks that a non-blank token decrypts for the active profile; the token is not checked
     * with Simkl.
     */
    suspend fun isConnected(): Boolean = accessToken() != null

    /** Connected through the PIN sign-in, whose token is kept per profile. */
    suspend fun isV2Connected(): Boolean = isConnected()

    /**
     * Asks once whether [userCode] has been entered; stores the token and answers true once it
     * has. Throws [SimklPinExpiredException] when Simkl no longer knows the PIN.
     */
    suspend fun pollPinAuth(userCode: String): Boolean {
        // A single check per call, so waiting for the user means calling this again; a PIN not yet
        // entered answers false.
        val status = api.checkPin(userCode, Constants.SIMKL_CLIENT_ID)
        // A token counts only when the result is exactly "OK" and the token is not blank; anything
        // else falls through to the expiry check.
        val token = status.accessToken?.takeIf { status.result == "OK" && it.isNotBlank() }
        if (token != null) {
            syncProviderStore.setSimklAccessToken(token)
            return true
        }
        // Expiry is recognised only from the message text, case-insensitively; any other message
        // still yields false.
        if (status.message?.contains("expired", ignoreCase = true) == true) throw SimklPinExpiredException(status.message)
        return false
    }
}

/**
 * The active profile's Simkl library, kept as a snapshot of its movies, shows, anime and paused
 * playbacks. The first refresh reads everything; later ones read only what changed since Simkl's
 * last activity, and drop rows Simkl no longer lists. Rows without a TMDB id are matched on TMDB
 * by title and year.
 */
@Singleton
class SimklSyncService @Inject constructor(
    val simklApi: SimklApi,
    val tmdbApi: TmdbApi,
    private val authManager: SimklAuthManager
) {
    val clientId: String = Constants.SIMKL_CLIENT_ID

    private val gson = Gson()
    /**
     * Serialises refreshSnapshot so two callers never read and rebuild the snapshot at once; Mutex
     * is not reentrant, so code holding it must not call refreshSnapshot again.
     */
    private val refreshMutex = Mutex()

    /**
     * Set once a refresh gives a usable outcome and never reset here; while false, every getter
     * triggers a refresh.
     */
    var hasInitialSnapshot = false
    var snapshotComplete = false
    /**
     * Simkl's activity stamp as of the last applied delta; null before it, so the first successful
     * refresh always counts as a change.
     */
    var lastActivityTimestamp: String? = null
    var snapshotMovies: SimklAllItemsResponse? = null
    var snapshotShows: SimklAllItemsResponse? = null
    var snapshotAnime: SimklAllItemsResponse? = null
    /**
     * Written by rebuildCaches; fetchPlaybackSnapshot reuses it when no refresh is asked for.
     */
    var snapshotPlayback: List<SimklPlaybackItem>? = null

    /** TMDB ids found for rows that came without one, by [resolutionKey]. */
    val resolvedExternalIds = ConcurrentHashMap<String, Int>()

    /** Caps the TMDB lookups of continue watching. */
    val episodeLookups = Semaphore(4)

    // Built by rebuildCaches.
    private var libraryByStatus: Map<String, List<MediaItem>> = emptyMap()
    /**
     * Episode keys in the show_tmdb format; also handed to continue watching as the watched set.
     */
    private var watchedEpisodes: Set<String> = emptySet()
    private var watchedMovies: Set<Int> = emptySet()

    data class SnapshotRefreshOutcome(val usable: Boolean, val deltaApplied: Boolean, val playbackFresh: Boolean)

    /** One part of a snapshot read; [value] is only meaningful when [succeeded]. */
    data class PartResult<T>(val succeeded: Boolean, val value: T?)

    /**
     * Input to resolveCandidate and, through resolutionKey, to the id cache; title and year are
     * what TMDB is searched by.
     */
    data class TmdbResolutionCandidate(val ids: SimklIds?, val mediaType: MediaType, val title: String?, val year: Int?)

    /** What continue watching is built from: paused and up-next items, watched keys, up-next by title. */
    data class ContinueWatchingSnapshot(
        val items: List<ContinueWatchingItem>,
        val watched: Set<String>,
        val upNext: Map<Pair<MediaType, Int>, ContinueWatchingItem>
    )

    /**
     * Turns a failed read into PartResult(false, null), so one failing part does not sink the
     * whole refresh; a read that returns null still counts as succeeded.
     */
    suspend fun <T> fetchSnapshotPart(label: String, fetch: suspend () -> T): PartResult<T> = try {
        PartResult(true, fetch())
    } catch (e: Exception) {
        // Cancellation is passed on rather than reported as a failed part, so a cancelled refresh
        // stops instead of carrying on.
        if (e is CancellationException) throw e
        AppLogger.w(TAG, "Simkl $label fetch failed", e)
        PartResult(false, null)
    }

    suspend fun fetchPlaybackSnapshot(authHeader: String, refreshPlayback: Boolean, refreshLibrary: Boolean): PartResult<List<SimklPlaybackItem>> {
        // The stored playback is reused only when neither the library nor playback is to be
        // refreshed and one exists; it is returned as succeeded.
        if (!refreshPlayback && !refreshLibrary && snapshotPlayback != null) return PartResult(true, snapshotPlayback)
        return fetchSnapshotPart("Playback") { simklApi.getPlayback(authHeader, clientId) }
    }

    /** The library of [type] from an all-items answer (an object keyed by type, or a bare array). */
    fun decodeAllItems(type: String, response: JsonElement): SimklAllItemsResponse {
        // An object supplies its member named after type, a bare array is used for any type, and a
        // missing or non-array member or any other JSON gives an empty response.
        val array = when {
            response.isJsonArray -> response.asJsonArray
            response.isJsonObject -> response.asJsonObject.get(type)?.takeIf { it.isJsonArray }?.asJsonArray
            else -> null
        } ?: return SimklAllItemsResponse()
        // Any type other than movies or shows is decoded as show rows and filed under anime.
        return when (type) {
            "movies" -> SimklAllItemsResponse(movies = array.map { gson.fromJson(it, SimklMovieRow::class.java) })
            "shows" -> SimklAllItemsResponse(shows = array.map { gson.fromJson(it, SimklShowRow::class.java) })
            else -> SimklAllItemsResponse(anime = array.map { gson.fromJson(it, SimklShowRow::class.java) })
        }
    }

    /**
     * Only an object maps onto the response fields; anything else, such as a JSON null, gives an
     * empty response.
     */
    fun decodeDeltaItems(response: JsonElement): SimklAllItemsResponse =
        if (response.isJsonObject) gson.fromJson(response, SimklAllItemsResponse::class.java) else SimklAllItemsResponse()

    /** `simkl:<id>`, else `tmdb:<id>`, else `imdb:<id>`; null without ids. */
    fun rowKey(ids: SimklIds?): String? = when {
        ids == null -> null
        // The Simkl id wins, so a title keeps one key even when its other ids vary: simkl 12 with
        // tmdb "550" gives "simkl:12", and tmdb "550" alone gives "tmdb:550".
        ids.simkl != null -> "simkl:${ids.simkl}"
        !ids.tmdb.isNullOrBlank() -> "tmdb:${ids.tmdb}"
        !ids.imdb.isNullOrBlank() -> "imdb:${ids.imdb}"
        else -> null
    }

    /** [old] rows with those of [delta] put in their place or added. */
    fun mergeMovieRows(old: List<SimklMovieRow>, delta: List<SimklMovieRow>): List<SimklMovieRow> {
        // LinkedHashMap keeps each key where it first appeared: a delta row replaces the old one
        // in place and new keys go last, so old [A simkl:1, B simkl:2] with delta [B' simkl:2, C
        // tmdb:9] gives [A, B', C]. Rows without any id are dropped.
        val byKey = LinkedHashMap<String, SimklMovieRow>()
        (old + delta).forEach { row -> rowKey(row.movie?.ids)?.let { byKey[it] = row } }
        return byKey.values.toList()
    }

    fun mergeShowRows(old: List<SimklShowRow>, delta: List<SimklShowRow>): List<SimklShowRow> {
        // Same merge as for movies, keyed on the show's ids.
        val byKey = LinkedHashMap<String, SimklShowRow>()
        (old + delta).forEach { row -> rowKey(row.show?.ids)?.let { byKey[it] = row } }
        return byKey.values.toList()
    }

    fun resolutionKey(ids: SimklIds?, mediaType: MediaType, title: String?, year: Int?): String? {
        // The media type prefix keeps a movie and a show with the same ids apart, as
        // MOVIE:simkl:12 and TV:simkl:12.
        rowKey(ids)?.let { return "${mediaType.name}:$it" }
        // Without ids the lowercased title and the year form the key, with the year left empty
        // when unknown: a movie titled Alpha with no year gives MOVIE:alpha:. No ids and no title
        // give null, and such a row is never looked up.
        return title?.takeIf { it.isNotBlank() }?.let { "${mediaType.name}:${it.lowercase()}:${year ?: ""}" }
    }

    /** The TMDB id of [candidate]: TMDB's first title of its kind with the same name and year. */
    suspend fun resolveCandidate(candidate: TmdbResolutionCandidate): Int? {
        // A blank title cannot be searched, so it resolves to nothing.
        val title = candidate.title?.takeIf { it.isNotBlank() } ?: return null
        // TMDB search labels shows as tv, so both shows and anime look for tv results.
        val kind = if (candidate.mediaType == MediaType.MOVIE) "movie" else "tv"
        return try {
            // The first result of the right kind wins; the year must match only when the candidate
            // has one, so a yearless candidate takes the first result of its kind.
            tmdbApi.searchMulti(Constants.TMDB_API_KEY, title).results
                .firstOrNull { result ->
                    result.mediaType == kind && (candidate.year == null || result.year() == candidate.year)
                }?.id
        } catch (e: Exception) {
            // Cancellation goes through; any other error counts as not found.
            if (e is CancellationException) throw e
            null
        }
    }

    /**
     * Year from the first four characters of the release date, else the first air date; an
     * unparsable start gives null, which matches only candidates without a year.
     */
    private fun com.zenvaria.tv.data.api.TmdbSearchItem.year(): Int? =
        (releaseDate ?: firstAirDate)?.take(4)?.toIntOrNull()

    /**
     * A numeric TMDB id in the ids wins; otherwise resolvedExternalIds is asked, and null makes
     * callers skip the row.
     */
    private fun tmdbIdOf(ids: SimklIds?, mediaType: MediaType, title: String?, year: Int?): Int? =
        ids?.tmdb?.toIntOrNull() ?: resolutionKey(ids, mediaType, title, year)?.let { resolvedExternalIds[it] }

    /** Looks up TMDB ids for the rows that came without one, four at a time. */
    suspend fun resolveMissingTmdbIds(
        movies: SimklAllItemsResponse,
        shows: SimklAllItemsResponse,
        anime: SimklAllItemsResponse,
        playback: List<SimklPlaybackItem>
    ) {
        // Candidates come from every movie row, every show and anime row, and every playback item.
        val candidates = buildList {
            movies.movies.orEmpty().forEach { add(TmdbResolutionCandidate(it.movie?.ids, MediaType.MOVIE, it.movie?.title, it.movie?.year)) }
            (shows.shows.orEmpty() + anime.anime.orEmpty()).forEach {
                add(TmdbResolutionCandidate(it.show?.ids, MediaType.TV, it.show?.title, it.show?.year))
            }
            playback.forEach { item ->
                val media = item.movie ?: item.show
                // A playback item with no movie is taken as a show; one with neither has no ids or
                // title, gets no key and is filtered out below.
                val type = if (item.movie != null) MediaType.MOVIE else MediaType.TV
                add(TmdbResolutionCandidate(media?.ids, type, media?.title, media?.year))
            }
        }.filter { it.ids?.tmdb.isNullOrBlank() }
            .filter { candidate ->
                val key = resolutionKey(candidate.ids, candidate.mediaType, candidate.title, candidate.year)
                // Only rows without a TMDB id, with a usable key, and not already in the cache are
                // kept, and distinctBy leaves one per key, so a title both in the library and in
                // playback is searched once.
                key != null && !resolvedExternalIds.containsKey(key)
            }
            .distinctBy { resolutionKey(it.ids, it.mediaType, it.title, it.year) }
        // Nothing to look up, so no scope is opened.
        if (candidates.isEmpty()) return
        // Four permits bound how many TMDB searches run at once.
        val permits = Semaphore(4)
        // coroutineScope does not return before every lookup it started has finished.
        coroutineScope {
            candidates.map { async(block = SimklSyncServiceResolveMissingTmdbIdsClosure2x1x1(permits, this@SimklSyncService, it)) }.awaitAll()
        }
    }

    /** Rebuilds the library lists by status and the watched sets from the snapshot. */
    fun rebuildCaches(
        movies: SimklAllItemsResponse,
        shows: SimklAllItemsResponse,
        anime: SimklAllItemsResponse,
        playback: List<SimklPlaybackItem>
    ) {
        // Everything is built in local collections and assigned at the end, so the fields take the
        // new state only once the loops are done.
        val byStatus = LinkedHashMap<String, MutableList<MediaItem>>()
        val episodes = mutableSetOf<String>()
        val watchedMovieIds = mutableSetOf<Int>()
        movies.movies.orEmpty().forEach { row ->
            val media = row.movie ?: return@forEach
            // A row with no TMDB id, given or resolved, is left out of every list and set.
            val id = tmdbIdOf(media.ids, MediaType.MOVIE, media.title, media.year) ?: return@forEach
            // A missing status files the title under the empty key.
            byStatus.getOrPut(row.status ?: "") { mutableListOf() } +=
                MediaItem(id = id, title = media.title.orEmpty(), year = media.year?.toString().orEmpty(), mediaType = MediaType.MOVIE)
            // Only completed movies count as watched, while a movie of any status is filed in its
            // list.
            if (row.status == "completed") watchedMovieIds += id
        }
        (shows.shows.orEmpty() + anime.anime.orEmpty()).forEach { row ->
            val media = row.show ?: return@forEach
            val id = tmdbIdOf(media.ids, MediaType.TV, media.title, media.year) ?: return@forEach
            byStatus.getOrPut(row.status ?: "") { mutableListOf() } +=
                MediaItem(id = id, title = media.title.orEmpty(), year = media.year?.toString().orEmpty(), mediaType = MediaType.TV)
            // Every episode listed under a show counts as watched whatever the show's status, as
            // show_tmdb:1399:2:3 for show 1399, season 2, episode 3.
            row.seasons.orEmpty().forEach { season ->
                season.episodes.orEmpty().forEach { episodes += "show_tmdb:$id:${season.number}:${it.number}" }
            }
        }
        // A title listed twice with the same status appears once; the same title may still sit
        // under two statuses.
        libraryByStatus = byStatus.mapValues { (_, items) -> items.distinctBy { it.mediaType to it.id } }
        watchedEpisodes = episodes
        watchedMovies = watchedMovieIds
        // Of the snapshot fields only playback is written here; the library snapshot fields are
        // left as they are.
        snapshotPlayback = playback
    }

    /**
     * Brings the snapshot up to date. [refreshLibrary] reads the library even when Simkl reports
     * no change; rows of [removedTypes] that Simkl no longer lists are dropped on a delta.
     */
    suspend fun refreshSnapshot(
        refreshLibrary: Boolean = false,
        refreshPlayback: Boolean = true,
        removedTypes: Set<String> = setOf("movies", "shows", "anime")
    ): SnapshotRefreshOutcome = refreshMutex.withLock {
        // Without a token nothing is read and no flag moves, so the getters try again on their
        // next call.
        val token = authManager.accessToken() ?: return@withLock SnapshotRefreshOutcome(false, false, false)
        val authHeader = "Bearer $token"
        val activity = fetchSnapshotPart("Activities") { simklApi.getActivities(authHeader, clientId).all }
        // A failed or empty activity read counts as a change, as does any stamp differing from the
        // recorded one; refreshLibrary skips the comparison.
        val libraryChanged = refreshLibrary || !activity.succeeded || activity.value == null || activity.value != lastActivityTimestamp
        // The reads run in their own coroutine scope, so this call returns only once they have all
        // finished.
        val outcome = coroutineScope {
            SimklSyncServiceRefreshSnapshotClosure2(libraryChanged, this@SimklSyncService, authHeader, refreshPlayback, removedTypes).invoke(this)
        }
        if (outcome.usable) hasInitialSnapshot = true
        if (outcome.deltaApplied) {
            snapshotComplete = true
            // The stamp is recorded only with an applied delta and a successful activity read, so
            // after a failed library read the next refresh reads again.
            if (activity.succeeded) lastActivityTimestamp = activity.value
        }
        outcome
    }

    /** The titles of the library list [listKey] (a Simkl status such as `watching` or `plantowatch`). */
    suspend fun getLibraryItems(listKey: String, forceRefresh: Boolean): List<MediaItem> {
        // A forced call also rereads the library without a new activity stamp; otherwise only the
        // first call reads.
        if (forceRefresh || !hasInitialSnapshot) refreshSnapshot(refreshLibrary = forceRefresh)
        // An unknown status, or a first refresh that failed, gives an empty list.
        return libraryByStatus[listKey].orEmpty()
    }

    /** Keys of the watched episodes, `show_tmdb:<id>:<season>:<episode>`. */
    suspend fun getWatchedEpisodes(): Set<String> {
        if (!hasInitialSnapshot) refreshSnapshot()
        return watchedEpisodes
    }

    /** TMDB ids of the completed movies. */
    suspend fun getWatchedMovies(): Set<Int> {
        if (!hasInitialSnapshot) refreshSnapshot()
        return watchedMovies
    }

    /** Paused playbacks and the next episodes of shows being watched, newest first. */
    suspend fun getContinueWatching(forceRefresh: Boolean = false): List<ContinueWatchingItem> {
        // A forced refresh here leaves refreshLibrary off, so library rows are reread only when
        // Simkl's activity stamp has moved.
        if (forceRefresh || !hasInitialSnapshot) refreshSnapshot()
        val snapshot = continueWatchingSnapshot()
        val reads = coroutineScope { SimklSyncServiceGetContinueWatchingReadsClosure(snapshot, this@SimklSyncService).invoke(this) }
        // Failed reads are dropped, and distinctBy keeps the first entry per title.
        return reads.mapNotNull { it.getOrNull() }
            .distinctBy { it.mediaType to it.id }
            .sortedWith(SimklSyncServiceGetContinueWatchingLambdaInlinedSortedByDescendingClosure1x1<ContinueWatchingItem>())
    }

    /**
     * A missing or non-ISO-8601 time becomes 0.
     */
    private fun millis(time: String?): Long = time?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L

    private fun continueWatchingSnapshot(): ContinueWatchingSnapshot {
        val paused = snapshotPlayback.orEmpty().mapNotNull { item ->
            val movie = item.movie
            val show = item.show
            // Progress is truncated to a whole number and clamped, so 130 becomes 100 and -5
            // becomes 0.
            val progress = item.progress.toInt().coerceIn(0, 100)
            when {
                // A movie wins over a show; a show counts only when its paused episode is known,
                // and an item with no TMDB id is dropped.
                movie != null -> tmdbIdOf(movie.ids, MediaType.MOVIE, movie.title, movie.year)?.let {
                    ContinueWatchingItem(id = it, title = movie.title.orEmpty(), mediaType = MediaType.MOVIE, progress = progress, updatedAtMs = millis(item.pausedAt))
                }
                show != null && item.episode != null -> tmdbIdOf(show.ids, MediaType.TV, show.title, show.year)?.let {
                    ContinueWatchingItem(
                        id = it, title = show.title.orEmpty(), mediaType = MediaType.TV, progress = progress,
                        season = item.episode.season, episode = item.episode.episode, updatedAtMs = millis(item.pausedAt)
                    )
                }
                else -> null
            }
        }
        // Keyed by type and id, so each show in progress has one up-next entry.
        val upNext = LinkedHashMap<Pair<MediaType, Int>, ContinueWatchingItem>()
        (snapshotShows?.shows.orEmpty() + snapshotAnime?.anime.orEmpty())
            .filter { it.status == "watching" }
            .forEach { row ->
                val show = row.show ?: return@forEach
                val id = tmdbIdOf(show.ids, MediaType.TV, show.title, show.year) ?: return@forEach
                // The last watched episode is the highest season, then episode number; a show with
                // no listed episodes gets no up-next.
                val last = row.seasons.orEmpty().flatMap { s -> s.episodes.orEmpty().map { s.number to it.number } }
                    .maxWithOrNull(compareBy({ it.first }, { it.second })) ?: return@forEach
                // Up next is the following number in the same season, so S2E8 watched gives S2E9;
                // validateNextEpisode later moves past a season's end.
                upNext[MediaType.TV to id] = ContinueWatchingItem(
                    id = id, title = show.title.orEmpty(), mediaType = MediaType.TV, progress = 0,
                    season = last.first, episode = last.second + 1, isUpNext = true, updatedAtMs = millis(row.lastWatchedAt)
                )
            }
        // A show with a paused episode keeps only that entry in items, while its up-next stays in
        // the upNext map.
        val pausedShows = paused.filter { it.mediaType == MediaType.TV }.map { it.id }.toSet()
        val items = paused + upNext.values.filter { it.id !in pausedShows }
        // The watched set travels with the items so validateNextEpisode can skip an up-next
        // already seen.
        return ContinueWatchingSnapshot(items, watchedEpisodes, upNext)
    }

    /** Runs a runtime lookup; a failed one counts as unknown (0). */
    suspend fun optionalPlaybackRuntime(lookup: suspend () -> Int): Int = try {
        lookup()
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        // Only failures become 0; cancellation still propagates.
        0
    }

    /**
     * The resume position is that percentage of the duration in whole seconds: 3600 s at 25 gives
     * 900, and 3601 s at 33 gives 1188 after integer division. A non-positive duration leaves the
     * item unchanged.
     */
    fun withPlaybackRuntime(item: ContinueWatchingItem, durationSeconds: Long): ContinueWatchingItem =
        if (durationSeconds <= 0L) item
        else item.copy(durationSeconds = durationSeconds, resumePositionSeconds = durationSeconds * item.progress / 100L)

    /**
     * [item] with its episode's title and art when that episode exists on TMDB, has aired and,
     * for an up-next item, is not watched yet; an up-next past a season's end moves to the next
     * season's first episode. Null when there is no such episode.
     */
    suspend fun validateNextEpisode(item: ContinueWatchingItem, watched: Set<String>): ContinueWatchingItem? {
        // Without both a season and an episode there is nothing to check.
        val season = item.season ?: return null
        val episode = item.episode ?: return null
        // A failed read of the item's own season throws to the caller, while a failed read of the
        // following season below yields null.
        val found = tmdbApi.getTvSeason(item.id, season, Constants.TMDB_API_KEY).episodes.firstOrNull { it.episodeNumber == episode }
            ?: if (item.isUpNext) {
                // Only up-next items roll over: episode 1 of the next season is tried, and the
                // copy goes through the same checks, so it too must have aired and be unwatched.
                return runCatching { tmdbApi.getTvSeason(item.id, season + 1, Constants.TMDB_API_KEY) }.getOrNull()
                    ?.episodes?.firstOrNull { it.episodeNumber == 1 }
                    ?.let { validateNextEpisode(item.copy(season = season + 1, episode = 1, displaySeason = season + 1, displayEpisode = 1), watched) }
            } else {
                return null
            }
        // A missing or unparsable air date counts as not aired; an episode airing today counts as
        // aired.
        val aired = found.airDate?.let { runCatching { !LocalDate.parse(it).isAfter(LocalDate.now()) }.getOrDefault(false) } ?: false
        if (!aired) return null
        // Only up-next items are dropped when watched, using the same key format as rebuildCaches.
        if (item.isUpNext && "show_tmdb:${item.id}:$season:$episode" in watched) return null
        // An existing positive duration is kept; otherwise the TMDB runtime in minutes is used, 42
        // giving 2520 seconds, and no runtime giving 0.
        return item.copy(
            displaySeason = season,
            displayEpisode = episode,
            episodeTitle = found.name,
            episodeStillPath = found.stillPath,
            durationSeconds = item.durationSeconds.takeIf { it > 0L } ?: ((found.runtime ?: 0) * 60L)
        )
    }

    private companion object {
        const val TAG = "SimklSyncService"
    }
}
