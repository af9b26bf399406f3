/*
 * Every Trakt request goes through executeTraktCall, which gets its header from the session. Every
 * cloud request goes through executeSupabaseCall, which reads [cloudAccount] on each call and
 * throws when signed out. A sync reads Trakt's last-activity times first and copies movies,
 * episodes and playback progress in that order. finishSync then stores those activity times per
 * profile in the Trakt DataStore, and performIncrementalSync compares against them on its next
 * run. [syncStatus] is the only state the sync methods share. It moves to SYNCING only after the
 * sign-in check passes, and ends at COMPLETED or FAILED.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.api.SupabaseApi
import com.zenvaria.tv.data.api.SyncStateRecord
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.api.TraktHistoryBody
import com.zenvaria.tv.data.api.TraktHistoryItem
import com.zenvaria.tv.data.api.TraktHistorySeason
import com.zenvaria.tv.data.api.TraktHistoryShow
import com.zenvaria.tv.data.api.TraktLastActivities
import com.zenvaria.tv.data.api.TraktPlaybackItem
import com.zenvaria.tv.data.api.TraktWatchedMovie
import com.zenvaria.tv.data.api.TraktWatchedShow
import com.zenvaria.tv.data.api.TraktWatchlistIds
import com.zenvaria.tv.data.api.WatchHistoryRecord
import com.zenvaria.tv.data.api.WatchedEpisodeRecord
import com.zenvaria.tv.data.api.WatchedMovieRecord
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.traktDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore

/** Watched episode rows built from Trakt, and how many rows were dropped as not newer. */
data class WatchedEpisodesResult(
    val records: List<WatchedEpisodeRecord>,
    val invalidRows: Int
)

/** What a Trakt sync brought into the cloud account; [error] is set when it failed. */
data class TraktSyncResult(
    val success: Boolean,
    val movies: Int = 0,
    val episodes: Int = 0,
    val inProgress: Int = 0,
    val error: String? = null
)

/** Where the last Trakt sync run stands: none yet, under way, completed or failed (or cancelled). */
enum class SyncStatus { IDLE, SYNCING, COMPLETED, FAILED }

/**
 * Keeps the signed-in cloud account's watched movies, watched episodes and watch progress in step
 * with the active profile's Trakt account. Marking watched or unwatched goes to Trakt (when the
 * profile is connected) and to the cloud account (when signed in). A full sync copies the whole
 * Trakt history; an incremental sync copies only what Trakt reports changed since the last one.
 */
@Singleton
class TraktSyncService @Inject constructor(
    @ApplicationContext private val context: Context,
    val traktApi: TraktApi,
    val supabaseApi: SupabaseApi,
    private val authRepository: AuthRepository,
    private val profileManager: ProfileManager,
    private val session: TraktSession
) {
    /** The app's Trakt client id; empty until the build provides one. */
    val clientId: String = Constants.TRAKT_CLIENT_ID

    /** The signed-in cloud account's user id and access token; null while signed out. */
    internal var cloudAccount: suspend () -> Pair<String, String>? = {
        val userId = authRepository.getCurrentUserId()
        val token = userId?.let { authRepository.getAccessToken() }
        if (userId != null && token != null) userId to token else null
    }

    /**
     * Written only by the two sync methods; a sign-in failure returns before it changes, so it
     * stays at its previous value.
     */
    private val _syncStatus = MutableStateFlow(SyncStatus.IDLE)

    /** The state of the last full or incremental sync; home reads continue watching again once one completes. */
    val syncStatus: StateFlow<SyncStatus> = _syncStatus.asStateFlow()

    /**
     * Every record written or filtered here is stamped with this id, read fresh on each call
     * rather than cached.
     */
    fun activeProfileId(): String = session.currentProfileId()

    /** Runs [block] with the active profile's Trakt bearer header (see [TraktSession.authorized]). */
    suspend fun <T> executeTraktCall(label: String, block: suspend (String) -> T): T = try {
        // Cancellation is rethrown without a log line below; any other failure is logged with
        // [label] and also rethrown, so callers still see the exception.
        session.authorized(block)
    } catch (e: Exception) {
        if (e !is CancellationException) AppLogger.w(TAG, "Trakt $label failed", e)
        throw e
    }

    /** Runs [block] with the cloud account's bearer header; throws when signed out. */
    suspend fun <T> executeSupabaseCall(label: String, block: suspend (String) -> T): T {
        // Resolved on every call, so a sign-out between calls makes the next one throw here,
        // before the try, and unlogged.
        val (_, token) = cloudAccount() ?: throw IllegalStateException("Authentication required")
        return try {
            block("Bearer $token")
        } catch (e: Exception) {
            if (e !is CancellationException) AppLogger.w(TAG, "Cloud $label failed", e)
            throw e
        }
    }

    /** `show_tmdb:<id>:<season>:<episode>`, or by the Trakt or IMDb id; null without any show id. */
    fun buildEpisodeKey(showImdbId: String?, showTraktId: Int?, showTmdbId: Int?, season: Int, episode: Int): String? {
        // Season 0 is accepted but episode 0 is not. Ids of 0 or below are skipped, so (imdb null,
        // trakt 7, tmdb 0, season 1, episode 3) gives "show_trakt:7:1:3".
        if (season < 0 || episode <= 0) return null
        return when {
            showTmdbId != null && showTmdbId > 0 -> "show_tmdb:$showTmdbId:$season:$episode"
            showTraktId != null && showTraktId > 0 -> "show_trakt:$showTraktId:$season:$episode"
            !showImdbId.isNullOrBlank() -> "show_imdb:$showImdbId:$season:$episode"
            else -> null
        }
    }

    /** True when the ISO-8601 time [a] is strictly later than [b]; an unreadable [b] counts as earlier. */
    fun isAfter(a: String, b: String?): Boolean {
        // An unreadable [a] is never later than anything, so callers skip the work it would
        // trigger.
        val first = parseInstant(a) ?: return false
        // A null or unreadable [b] gives true, so a missing stored time lets the newer data
        // through.
        val second = b?.let { parseInstant(it) } ?: return true
        return first.isAfter(second)
    }

    private fun parseInstant(value: String): Instant? = runCatching { Instant.parse(value) }.getOrNull()

    private fun now(): String = Instant.now().toString()

    /**
     * Takes only the current value of the connection flow; no later change is awaited.
     */
    private suspend fun traktConnected(): Boolean = session.connection.first().connected

    // ---- Marking watched and unwatched ----

    suspend fun markMovieWatched(tmdbId: Int, traktId: Int? = null): Boolean {
        // The same instant is sent to Trakt and written to the cloud row, so both sides record one
        // watch time.
        val now = now()
        val ids = TraktWatchlistIds(trakt = traktId, tmdb = tmdbId)
        val onTrakt = writeTrakt("mark movie watched") {
            traktApi.addToHistory(it, clientId, TraktHistoryBody(movies = listOf(TraktHistoryItem(ids = ids, watchedAt = now))))
                .added?.movies?.let { added -> added > 0 } ?: false
        }
        // Signed out, the result is only whether Trakt counted the movie as added. Signed in, it
        // is true once both cloud writes return, and a failing cloud write throws out of this
        // method.
        val userId = cloudAccount()?.first ?: return onTrakt
        val record = WatchedMovieRecord(userId, activeProfileId(), tmdbId, traktId, true, now, "arvio", now)
        executeSupabaseCall("mark movie watched", TraktSyncServiceMarkMovieWatchedClosure2x1(this, record))
        // A watched movie leaves continue watching.
        executeSupabaseCall("clear movie progress", TraktSyncServiceMarkMovieWatchedClosure2x2(this, userId, tmdbId))
        return true
    }

    suspend fun markMovieUnwatched(tmdbId: Int): Boolean {
        // Only the TMDB id is sent, since no Trakt id is taken here.
        val ids = TraktWatchlistIds(tmdb = tmdbId)
        val onTrakt = writeTrakt("mark movie unwatched") {
            traktApi.removeFromHistory(it, clientId, TraktHistoryBody(movies = listOf(TraktHistoryItem(ids = ids))))
                .deleted?.movies?.let { deleted -> deleted > 0 } ?: false
        }
        val userId = cloudAccount()?.first ?: return onTrakt
        executeSupabaseCall("mark movie unwatched", TraktSyncServiceMarkMovieUnwatchedClosure2x1(this, userId, tmdbId))
        return true
    }

    suspend fun markEpisodeWatched(showTmdbId: Int, showTraktId: Int?, season: Int, episode: Int): Boolean {
        val now = now()
        val onTrakt = writeTrakt("mark episode watched") {
            traktApi.addToHistory(it, clientId, episodeBody(showTmdbId, showTraktId, season, TraktHistoryItem(number = episode, watchedAt = now)))
                .added?.episodes?.let { added -> added > 0 } ?: false
        }
        // Same rule as for movies: the Trakt result decides the answer only while signed out.
        val userId = cloudAccount()?.first ?: return onTrakt
        executeSupabaseCall(
            "mark episode watched",
            TraktSyncServiceMarkEpisodeWatchedClosure2x1(this, userId, showTmdbId, season, episode, showTraktId, now)
        )
        executeSupabaseCall(
            "clear episode progress",
            TraktSyncServiceMarkEpisodeWatchedClosure2x3(this, userId, showTmdbId, season, episode)
        )
        return true
    }

    /** Records the episode in the cloud account only, e.g. when Trakt already has it. */
    suspend fun markEpisodeWatchedInSupabaseOnly(showTmdbId: Int, showTraktId: Int?, season: Int, episode: Int): Boolean {
        // Returns false only when signed out; a failing cloud write throws instead.
        val userId = cloudAccount()?.first ?: return false
        executeSupabaseCall(
            "mark episode watched",
            TraktSyncServiceMarkEpisodeWatchedInSupabaseOnlyClosure2x1(this, userId, showTmdbId, season, episode, showTraktId, now())
        )
        return true
    }

    suspend fun markEpisodeUnwatched(showTmdbId: Int, showTraktId: Int?, season: Int, episode: Int): Boolean {
        // Like marking watched, a Trakt failure leaves [onTrakt] false but does not stop the cloud
        // write below.
        val onTrakt = writeTrakt("mark episode unwatched") {
            traktApi.removeFromHistory(it, clientId, episodeBody(showTmdbId, showTraktId, season, TraktHistoryItem(number = episode)))
                .deleted?.episodes?.let { deleted -> deleted > 0 } ?: false
        }
        val userId = cloudAccount()?.first ?: return onTrakt
        executeSupabaseCall(
            "mark episode unwatched",
            TraktSyncServiceMarkEpisodeUnwatchedClosure2x1(this, userId, showTmdbId, season, episode)
        )
        return true
    }

    private fun episodeBody(showTmdbId: Int, showTraktId: Int?, season: Int, item: TraktHistoryItem) = TraktHistoryBody(
        shows = listOf(
            TraktHistoryShow(
                ids = TraktWatchlistIds(trakt = showTraktId, tmdb = showTmdbId),
                seasons = listOf(TraktHistorySeason(season, listOf(item)))
            )
        )
    )

    /** Sends a change to Trakt when the profile is connected; a refused change does not stop the cloud write. */
    private suspend fun writeTrakt(label: String, block: suspend (String) -> Boolean): Boolean {
        // A disconnected profile makes no request at all.
        if (!traktConnected()) return false
        return try {
            executeTraktCall(label, block)
        } catch (e: Exception) {
            // Cancellation must keep propagating; every other failure becomes false, so the caller
            // still writes to the cloud.
            if (e is CancellationException) throw e
            false
        }
    }

    // ---- Reading the cloud account ----

    /** The active profile's watched movies, read page by page. */
    suspend fun getWatchedMovies(): List<WatchedMovieRecord> {
        val userId = cloudAccount()?.first ?: return emptyList()
        // The page closure is given this same reference, so the offset set below is the one it
        // holds for the next page.
        val offset = AtomicReference<Int?>(0)
        val all = mutableListOf<WatchedMovieRecord>()
        while (true) {
            val page = executeSupabaseCall("watched movies", TraktSyncServiceGetWatchedMoviesPageClosure2x1(this, userId, offset, PAGE_SIZE))
            all += page
            // A short page ends the read. With PAGE_SIZE 1000 and 2350 rows, the pages hold 1000,
            // 1000 and 350, at offsets 0, 1000 and 2000. With exactly 2000 rows, a third, empty
            // page is read before stopping.
            if (page.size < PAGE_SIZE) return all
            offset.set(offset.get()!! + PAGE_SIZE)
        }
    }

    /** The active profile's watched episodes, read page by page. */
    suspend fun getWatchedEpisodes(): List<WatchedEpisodeRecord> {
        val userId = cloudAccount()?.first ?: return emptyList()
        val offset = AtomicReference<Int?>(0)
        val all = mutableListOf<WatchedEpisodeRecord>()
        while (true) {
            // Pages exactly like getWatchedMovies, with its own offset reference.
            val page = executeSupabaseCall("watched episodes", TraktSyncServiceGetWatchedEpisodesPageClosure2x1(this, userId, offset, PAGE_SIZE))
            all += page
            if (page.size < PAGE_SIZE) return all
            offset.set(offset.get()!! + PAGE_SIZE)
        }
    }

    /** Every watched episode row in one read. */
    suspend fun getWatchedEpisodesDetailed(): List<WatchedEpisodeRecord> {
        val userId = cloudAccount()?.first ?: return emptyList()
        // No paging here, so this returns whatever the single request returns.
        return executeSupabaseCall("watched episodes", TraktSyncServiceGetWatchedEpisodesDetailedClosure2x2(this, userId))
    }

    suspend fun getWatchedEpisodesForShow(showTmdbId: Int): List<WatchedEpisodeRecord> {
        val userId = cloudAccount()?.first ?: return emptyList()
        return executeSupabaseCall("show episodes", TraktSyncServiceGetWatchedEpisodesForShowRecordsClosure2x1(this, userId, showTmdbId))
    }

    /** Watch progress rows, newest first. */
    suspend fun getInProgressItems(): List<WatchHistoryRecord> {
        val userId = cloudAccount()?.first ?: return emptyList()
        return executeSupabaseCall("watch progress", TraktSyncServiceGetInProgressItemsRecordsClosure2x1(this, userId))
    }

    /** The Trakt row of the sync state, null before the first sync or while signed out. */
    suspend fun getLastSyncSummary(): SyncStateRecord? {
        val userId = cloudAccount()?.first ?: return null
        // Several sync-state rows may come back; only the first with the Trakt provider is kept.
        return executeSupabaseCall("sync state", TraktSyncServiceGetLastSyncSummarySyncStatesClosure2x1(this, userId))
            .firstOrNull { it.provider == PROVIDER }
    }

    // ---- Syncing ----

    /** Copies the profile's whole Trakt history and progress into the cloud account. */
    suspend fun performFullSync(): TraktSyncResult {
        // Signed out, this returns before touching [syncStatus].
        val userId = cloudAccount()?.first ?: return TraktSyncResult(false, error = "Authentication required")
        _syncStatus.value = SyncStatus.SYNCING
        return try {
            // Activity times are read before anything is copied and later stored by finishSync. A
            // watch that lands during the sync is therefore newer than the stored time, and the
            // next incremental sync picks it up.
            val activities = executeTraktCall("last activities", TraktSyncServicePerformFullSyncActivitiesClosure2x1(this))
            // Movies without a TMDB id are dropped by movieRecord.
            val movies = fetchAllWatchedMovies().mapNotNull { movieRecord(userId, it) }
            val shows = fetchAllWatchedShows()
                .sortedWith(TraktSyncServicePerformFullSyncInvokeSuspendInlinedSortedByDescendingClosure2x1())
            val episodes = buildWatchedEpisodesFromShowProgress(shows, userId)
            // Upserts go 500 rows a request: 1234 movies make three calls of 500, 500 and 234.
            movies.chunked(UPSERT_CHUNK).forEach { chunk ->
                executeSupabaseCall("upsert watched movies", TraktSyncServicePerformFullSyncClosure2x1x1(this, chunk))
            }
            episodes.records.chunked(UPSERT_CHUNK).forEach { chunk ->
                executeSupabaseCall("upsert watched episodes", TraktSyncServicePerformFullSyncClosure2x2x1(this, chunk))
            }
            // Runs after the watched rows, so progress cleanup sees the final history state.
            val inProgress = syncPlaybackProgress(userId)
            finishSync(activities, movies.size, episodes.records.size)
            _syncStatus.value = SyncStatus.COMPLETED
            TraktSyncResult(true, movies.size, episodes.records.size, inProgress)
        } catch (e: Exception) {
            // FAILED is set even on cancellation, so a cancelled run never stays at SYNCING.
            _syncStatus.value = SyncStatus.FAILED
            if (e is CancellationException) throw e
            TraktSyncResult(false, error = e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * Copies only what Trakt reports watched since the last sync. Before any sync has been
     * recorded for the profile this is a full sync.
     */
    suspend fun performIncrementalSync(): TraktSyncResult {
        val userId = cloudAccount()?.first ?: return TraktSyncResult(false, error = "Authentication required")
        val profileId = activeProfileId()
        val prefs = context.traktDataStore.data.first()
        // Both times are stored together by finishSync, per profile, so a profile never synced has
        // neither.
        val moviesSince = prefs[profileManager.profileStringKeyFor(profileId, MOVIES_WATCHED_AT)]
        val episodesSince = prefs[profileManager.profileStringKeyFor(profileId, EPISODES_WATCHED_AT)]
        // Any missing stored time means no baseline exists for this profile, so the whole history
        // is copied instead.
        if (moviesSince == null || episodesSince == null) return performFullSync()
        _syncStatus.value = SyncStatus.SYNCING
        return try {
            val activities = executeTraktCall("last activities", TraktSyncServicePerformFullSyncActivitiesClosure2x1(this))
            var movieCount = 0
            var episodeCount = 0
            // Movies are refetched only when Trakt's movie activity is strictly later than the
            // stored time. An equal time, or a missing activity time, skips this branch entirely.
            if (activities.movies?.watchedAt?.let { isAfter(it, moviesSince) } == true) {
                val movies = fetchAllWatchedMovies()
                    .filter { movie -> movie.lastWatchedAt?.let { isAfter(it, moviesSince) } == true }
                    .mapNotNull { movieRecord(userId, it) }
                movies.chunked(UPSERT_CHUNK).forEach { chunk ->
                    executeSupabaseCall("upsert watched movies", TraktSyncServicePerformIncrementalSyncClosure2x1x1(this, chunk))
                }
                movieCount = movies.size
            }
            // Episodes follow the same rule, using their own stored time independently of movies.
            if (activities.episodes?.watchedAt?.let { isAfter(it, episodesSince) } == true) {
                val shows = fetchAllWatchedShows()
                    .filter { show -> show.lastWatchedAt?.let { isAfter(it, episodesSince) } == true }
                val episodes = buildWatchedEpisodesFromShowProgress(shows, userId)
                episodes.records.chunked(UPSERT_CHUNK).forEach { chunk ->
                    executeSupabaseCall("upsert watched episodes", TraktSyncServicePerformFullSyncClosure2x2x1(this, chunk))
                }
                episodeCount = episodes.records.size
            }
            // Playback progress is copied on every incremental run, whether or not any activity
            // changed.
            val inProgress = syncPlaybackProgress(userId)
            // Stores the activity times read at the start, so the next comparison starts from
            // them.
            finishSync(activities, movieCount, episodeCount)
            _syncStatus.value = SyncStatus.COMPLETED
            TraktSyncResult(true, movieCount, episodeCount, inProgress)
        } catch (e: Exception) {
            _syncStatus.value = SyncStatus.FAILED
            if (e is CancellationException) throw e
            TraktSyncResult(false, error = e.message ?: e.javaClass.simpleName)
        }
    }

    /** The watched movies, each once. */
    suspend fun fetchAllWatchedMovies(): List<TraktWatchedMovie> =
        executeTraktCall("watched movies") { traktApi.getWatchedMovies(it, clientId) }
            .distinctBy(TraktSyncServiceFetchAllWatchedMoviesClosure2)

    /** The watched shows, each once. */
    suspend fun fetchAllWatchedShows(): List<TraktWatchedShow> =
        executeTraktCall("watched shows") { traktApi.getWatchedShows(it, clientId) }
            .distinctBy(TraktSyncServiceFetchAllWatchedShowsClosure2)

    /** The episodes of [shows] watched in their history or completed in their show progress. */
    suspend fun buildWatchedEpisodesFromShowProgress(shows: List<TraktWatchedShow>, userId: String): WatchedEpisodesResult =
        coroutineScope { TraktSyncServiceBuildWatchedEpisodesFromShowProgressClosure2(shows, this@TraktSyncService, userId).invoke(this) }

    private fun movieRecord(userId: String, movie: TraktWatchedMovie): WatchedMovieRecord? {
        // A movie without a TMDB id cannot be keyed in the cloud, so it is skipped.
        val tmdbId = movie.movie.ids.tmdb ?: return null
        // The last update time stands in when Trakt gives no last-watched time. The chosen time
        // fills both time fields of the record.
        val watchedAt = movie.lastWatchedAt ?: movie.lastUpdatedAt
        return WatchedMovieRecord(userId, activeProfileId(), tmdbId, movie.movie.ids.trakt, true, watchedAt, "trakt", watchedAt)
    }

    /**
     * Copies Trakt's paused playbacks into the watch history, then removes the rows an earlier
     * import made (they carry a pause time) whose playback Trakt no longer holds.
     */
    private suspend fun syncPlaybackProgress(userId: String): Int {
        // This list is what Trakt holds now; everything below is measured against it.
        val playback = executeTraktCall("playback progress") { traktApi.getPlaybackProgress(it, clientId) }
        // Items that are neither a movie with a TMDB id nor an episode with a show TMDB id are
        // dropped.
        val records = playback.mapNotNull { historyRecord(userId, it) }
        records.forEach { record ->
            executeSupabaseCall("upsert progress", TraktSyncServicePerformFullSyncClosure2x3x1x1(this, record))
        }
        // Keys of rows just written. An older imported row whose key is missing here belongs to a
        // playback Trakt has since dropped.
        val current = records.map { historyKey(it) }.toSet()
        // Read after the upserts above, so it includes the rows just written. Rows without a pause
        // time, or without an id, are never deleted.
        val stale = getInProgressItems()
            .filter { it.paused_at != null && it.id != null && historyKey(it) !in current }
            .mapNotNull { it.id }
        cleanupTraktPlaybackProgress(stale)
        return records.size
    }

    /**
     * Movies built by historyRecord set no season or episode, so their keys differ only by id.
     */
    private fun historyKey(record: WatchHistoryRecord) =
        "${record.media_type}:${record.show_tmdb_id}:${record.season}:${record.episode}"

    private fun historyRecord(userId: String, item: TraktPlaybackItem): WatchHistoryRecord? {
        val movieTmdb = item.movie?.ids?.tmdb
        val showTmdb = item.show?.ids?.tmdb
        val episode = item.episode
        // Trakt's percentage becomes a 0 to 1 fraction: 42.5 gives 0.425, and 150 is capped at 1.
        val fraction = (item.progress / 100f).coerceIn(0f, 1f)
        return when {
            // A movie id wins when both a movie and a show are present; the movie's TMDB id is
            // stored in the show_tmdb_id column.
            movieTmdb != null -> WatchHistoryRecord(
                media_type = "movie",
                show_tmdb_id = movieTmdb,
                progress = fraction,
                updated_at = item.pausedAt,
                paused_at = item.pausedAt,
                user_id = userId,
                profile_id = activeProfileId()
            )
            showTmdb != null && episode != null -> {
                // Runtime in minutes becomes seconds: 45 minutes at 50% gives a duration of 2700
                // and a position of 1350. A missing runtime gives 0 for both.
                val duration = (episode.runtime ?: 0) * 60L
                WatchHistoryRecord(
                    media_type = "tv",
                    show_tmdb_id = showTmdb,
                    season = episode.season,
                    episode = episode.number,
                    progress = fraction,
                    duration_seconds = duration,
                    position_seconds = (duration * fraction).toLong(),
                    updated_at = item.pausedAt,
                    paused_at = item.pausedAt,
                    user_id = userId,
                    profile_id = activeProfileId()
                )
            }
            else -> null
        }
    }

    /** Deletes the watch history rows [staleIds], 50 a call, at most four calls at a time. */
    suspend fun cleanupTraktPlaybackProgress(staleIds: List<String>) {
        // Nothing to delete, so no scope is opened and no request is made.
        if (staleIds.isEmpty()) return
        // A new semaphore is made on each call, so the limit of four holds within one cleanup
        // only.
        val semaphore = Semaphore(4)
        coroutineScope { TraktSyncServiceCleanupTraktPlaybackProgressClosure2(staleIds, semaphore, this@TraktSyncService).invoke(this) }
    }

    /** Remembers Trakt's activity times for the next incremental sync and records the sync in the cloud. */
    private suspend fun finishSync(activities: TraktLastActivities, movies: Int, episodes: Int) {
        val profileId = activeProfileId()
        val syncedAt = now()
        // Saved before the cloud write, so the local baseline moves on even when that write fails
        // afterwards.
        context.traktDataStore.edit {
            // Falls back to the sync time when Trakt reports no activity for movies.
            it[profileManager.profileStringKeyFor(profileId, MOVIES_WATCHED_AT)] = activities.movies?.watchedAt ?: syncedAt
            it[profileManager.profileStringKeyFor(profileId, EPISODES_WATCHED_AT)] = activities.episodes?.watchedAt ?: syncedAt
        }
        // The account is read again here; signed out by now, only the local times are kept.
        val userId = cloudAccount()?.first ?: return
        executeSupabaseCall("sync state") {
            supabaseApi.upsertSyncState(
                it,
                mapOf(
                    "user_id" to userId,
                    "profile_id" to profileId,
                    "provider" to PROVIDER,
                    "last_synced_at" to syncedAt,
                    "movies_count" to movies,
                    "episodes_count" to episodes
                )
            )
        }
    }

    /**
     * The two watched-at names are turned into keys per profile by profileStringKeyFor, so
     * profiles never share a baseline.
     */
    private companion object {
        const val TAG = "TraktSyncService"
        const val PROVIDER = "trakt"
        const val PAGE_SIZE = 1000
        const val UPSERT_CHUNK = 500
        const val MOVIES_WATCHED_AT = "trakt_sync_movies_watched_at"
        const val EPISODES_WATCHED_AT = "trakt_sync_episodes_watched_at"
    }
}

/** Tells watched movies apart by their Trakt id, else their TMDB id, else their title and year. */
internal fun watchedMovieIdentity(movie: TraktWatchedMovie): String {
    // With no Trakt id but TMDB id 42, the key is "tmdb:42". Without either, a missing title or
    // year prints as "null" in the key.
    val ids = movie.movie.ids
    return ids.trakt?.let { "trakt:$it" } ?: ids.tmdb?.let { "tmdb:$it" } ?: "title:${movie.movie.title}:${movie.movie.year}"
}

/** Tells watched shows apart by their Trakt id, else their TMDB id, else their title and year. */
internal fun watchedShowIdentity(show: TraktWatchedShow): String {
    // Same precedence as watchedMovieIdentity; a Trakt id always wins over a TMDB id.
    val ids = show.show.ids
    return ids.trakt?.let { "trakt:$it" } ?: ids.tmdb?.let { "tmdb:$it" } ?: "title:${show.show.title}:${show.show.year}"
}
