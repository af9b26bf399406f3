/*
 * Serves the active profile's Trakt data: device-code sign-in, the watchlist and personal lists,
 * comments, watched history and continue watching, plus local copies of progress and watched
 * episodes. Every authorized call goes through the shared TraktSession, which supplies the bearer
 * token and profile, while TMDB supplies art and text for watchlist and continue-watching items.
 * In memory it keeps a hydration map of watchlist titles, watched sets tied to one profile and the
 * last complete continue-watching snapshot, and logout clears all three. Local lists are stored as
 * JSON strings under per-profile keys in the Trakt DataStore, each change made in one
 * read-modify-write edit.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TraktDeviceCode
import com.zenvaria.tv.data.api.TraktDeviceCodeRequest
import com.zenvaria.tv.data.api.TraktDeviceTokenRequest
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.api.TraktComment
import com.zenvaria.tv.data.api.TraktHistoryBody
import com.zenvaria.tv.data.api.TraktHistoryItem
import com.zenvaria.tv.data.api.TraktHistorySeason
import com.zenvaria.tv.data.api.TraktHistoryShow
import com.zenvaria.tv.data.api.TraktWatchlistIds
import com.zenvaria.tv.data.api.TraktWatchlistItem
import com.zenvaria.tv.data.api.TraktHiddenItem
import com.zenvaria.tv.data.api.TraktPlaybackItem
import com.zenvaria.tv.data.api.TraktWatchedShow
import com.zenvaria.tv.util.settingsDataStore
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import retrofit2.HttpException
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.traktDataStore
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.time.Instant
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import com.zenvaria.tv.data.api.TmdbEpisode
import com.zenvaria.tv.data.api.TmdbSeason
import com.zenvaria.tv.data.api.TmdbSeasonDetails
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The active profile's Trakt library: its watchlist, with TMDB art and text, read through the
 * shared [TraktSession] so an expired token is refreshed once.
 */
@Singleton
class TraktRepository @Inject constructor(
    val traktApi: TraktApi,
    val tmdbApi: TmdbApi,
    val profileManager: ProfileManager,
    private val session: TraktSession
) {
    /** The app's Trakt client id; empty until the build provides one. */
    val clientId: String = Constants.TRAKT_CLIENT_ID

    // TMDB-hydrated watchlist items by "type:tmdbId", so a reload maps known titles without a call.
    private val hydratedWatchlist = ConcurrentHashMap<String, MediaItem>()

    /** Reads and writes the stored continue-watching lists. */
    val gson = Gson()

    // The watched cache: the Trakt history of the profile it was read for, as watched movies' TMDB
    // ids and episodes as "show_tmdb:<tmdbId>:<season>:<episode>" keys.
    @Volatile private var watchedCacheProfileId: String? = null
    /**
     * Every change in this class assigns a new set rather than editing the old one, so a reader of
     * the volatile field sees a whole set.
     */
    @Volatile private var watchedMovieIds: Set<Int> = emptySet()
    /**
     * Keys look like show_tmdb:1399:1:3 for show 1399, season 1, episode 3, the same form used by
     * the local marks and getWatchedEpisodesForShow.
     */
    @Volatile private var watchedEpisodeKeys: Set<String> = emptySet()

    /** Connection state of the active profile (see [TraktSession.connection]). */
    val connection: Flow<TraktConnection> get() = session.connection

    /** Sync pause of the active profile while it holds an access token. */
    val syncPause: Flow<TraktSyncPause?> get() = session.syncPause

    /** A new device code for the user to approve at Trakt's verification URL. */
    suspend fun getDeviceCode(): TraktDeviceCode = traktApi.getDeviceCode(TraktDeviceCodeRequest(clientId))

    /**
     * Asks once for the token of [deviceCode] and stores it for the active profile. Trakt answers
     * 400 while the code still waits for approval, which reaches the caller as an HttpException.
     */
    suspend fun pollForToken(deviceCode: String) {
        // The request carries the app's client secret; any failure, the pending-approval answer
        // included, propagates before anything is stored.
        val token = traktApi.pollDeviceToken(TraktDeviceTokenRequest(deviceCode, clientId, Constants.TRAKT_CLIENT_SECRET))
        // The profile is read after the token arrives, so the token belongs to whichever profile
        // is active at that moment.
        session.save(token, session.currentProfileId())
    }

    /** When the active profile's access token expires, in epoch milliseconds; null without one. */
    suspend fun getTokenExpirationDate(): Long? = session.expiresAt()?.let { it * 1000L }

    /** True when the active profile holds a Trakt access token. */
    suspend fun hasTrakt(): Boolean = session.connection.first().connected

    /** Signs the active profile out of Trakt: its tokens and the caches read with them go. */
    suspend fun logout() {
        // The session's tokens go first, then the watchlist art and watched sets, then the
        // continue-watching snapshot, so nothing read with the old sign-in is reused.
        session.disconnect()
        clearAllProfileCaches()
        clearContinueWatchingCache()
    }

    /** The account's user name from its settings; a failure when Trakt refuses or can't be reached. */
    suspend fun checkSession(): Result<String?> = runCatching {
        // session.authorized supplies the token and throws TraktAuthUnavailable without one;
        // runCatching turns that and any network failure into a failed Result.
        val settings = session.authorized { token -> traktApi.getTraktUserSettings(token, clientId) }
        // A missing user object, a missing username or a JSON null all give a successful null.
        settings.getAsJsonObject("user")?.get("username")?.takeIf { !it.isJsonNull }?.asString
    }

    /**
     * The watchlist as library items, in Trakt's order; ties keep the newest listed first.
     * Throws [TraktAuthUnavailable] when the profile has no usable token.
     */
    suspend fun libraryWatchlist(): List<MediaItem> {
        // The full watchlist of movies and shows is fetched with the token first, then mapped to
        // library items in a child scope.
        val watchlist = session.authorized { token -> fetchAllWatchlistItems(token) }
        val items = coroutineScope { TraktRepositoryMapWatchlistItemsFastWithFallbackClosure2(watchlist, this@TraktRepository).invoke(this) }
        return items.sortedWith(
            TraktRepositoryLibraryWatchlistInlinedThenByDescendingClosure(
                TraktRepositoryLibraryWatchlistInlinedCompareByClosure()
            )
        )
    }

    /** One of the account's own lists: [id] is its Trakt id. */
    data class PersonalList(val id: String, val title: String)

    /** Whether the active profile is connected to Trakt; follows profile switches and sign-ins. */
    fun isAuthenticated(): Flow<Boolean> = session.connection.map { it.connected }

    /** The account's own lists. Throws [TraktAuthUnavailable] when the profile has no usable token. */
    suspend fun getPersonalLists(): List<PersonalList> =
        session.authorized { token -> traktApi.getPersonalLists(token, clientId) }
            .mapNotNull { list -> list.ids.trakt?.let { PersonalList(it.toString(), list.name ?: list.ids.slug ?: it.toString()) } }

    /** The titles of the account's list [listId] for the library, in the list's order. */
    suspend fun libraryPersonalListItems(listId: String): List<MediaItem> = getPersonalListItems(listId)

    /** The movies and shows of list [listId] as items with their TMDB ids; entries without one are left out. */
    suspend fun getPersonalListItems(listId: String): List<MediaItem> =
        session.authorized { token -> traktApi.getPersonalListItems(token, clientId, listId) }.mapNotNull { entry ->
            val media = entry.movie ?: entry.show ?: return@mapNotNull null
            // An entry without a TMDB id is left out, since library items are keyed by TMDB id.
            val tmdbId = media.ids.tmdb ?: return@mapNotNull null
            // An entry with a movie becomes a movie item even if it also carries a show; the year
            // becomes text, empty when unknown.
            MediaItem(
                id = tmdbId,
                title = media.title.orEmpty(),
                mediaType = if (entry.movie != null) MediaType.MOVIE else MediaType.TV,
                year = media.year?.toString().orEmpty()
            )
        }

    /** Adds the title to list [listId], or removes it; false when Trakt refuses or can't be reached. */
    suspend fun modifyPersonalList(listId: String, mediaType: MediaType, tmdbId: Int, add: Boolean): Boolean {
        // The body names the title only by TMDB id under "shows" or "movies", e.g.
        // {"movies":[{"ids":{"tmdb":550}}]}.
        val body = JsonObject().apply {
            add(if (mediaType == MediaType.TV) "shows" else "movies", JsonArray().apply {
                add(JsonObject().apply { add("ids", JsonObject().apply { addProperty("tmdb", tmdbId) }) })
            })
        }
        return try {
            session.authorized { token ->
                if (add) traktApi.addToPersonalList(token, clientId, listId, body)
                else traktApi.removeFromPersonalList(token, clientId, listId, body)
            }
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.w("TraktRepository", "List $listId change failed: ${e.message}")
            false
        }
    }

    /** Public Trakt comments on a title, found by its IMDb id; none without one. */
    suspend fun getComments(mediaType: MediaType, imdbId: String?): List<TraktComment> {
        // A missing or blank IMDb id returns an empty list without asking Trakt.
        val id = imdbId?.takeIf { it.isNotBlank() } ?: return emptyList()
        // At most COMMENTS_LIMIT (20) comments are asked for.
        return traktApi.getComments(clientId, if (mediaType == MediaType.TV) "shows" else "movies", id, COMMENTS_LIMIT)
    }

    /**
     * Watched episodes of one show as "show_tmdb:<tmdbId>:<season>:<episode>" keys, from the
     * account's watched shows. Throws [TraktAuthUnavailable] when the profile has no usable token.
     */
    suspend fun getWatchedEpisodesForShow(tmdbId: Int): Set<String> {
        // Reads every watched show of the account and then picks this one, so the cost grows with
        // the account's history.
        val shows = session.authorized { token -> traktApi.getWatchedShows(token, clientId) }
        // A show absent from the history has no watched episodes, and a null seasons list also
        // yields an empty set.
        val show = shows.firstOrNull { it.show.ids.tmdb == tmdbId } ?: return emptySet()
        val keys = mutableSetOf<String>()
        show.seasons.orEmpty().forEach { season ->
            season.episodes.forEach { keys += "show_tmdb:$tmdbId:${season.number}:${it.number}" }
        }
        return keys
    }

    /** Forgets the watchlist art and watched sets kept in memory, so nothing of one profile is used for the next. */
    fun clearAllProfileCaches() {
        // Clearing watchedCacheProfileId makes the next initializeWatchedCache read Trakt again,
        // even for the same profile.
        hydratedWatchlist.clear()
        watchedCacheProfileId = null
        watchedMovieIds = emptySet()
        watchedEpisodeKeys = emptySet()
    }

    // ----- Watched episodes from the details page (local marks, Trakt in batches) -----

    private fun episodeKey(showTmdbId: Int, season: Int, episode: Int) = "show_tmdb:$showTmdbId:$season:$episode"

    /**
     * Built from the profile active at each call, so marks follow profile switches.
     */
    private fun localWatchedEpisodesKey() =
        profileManager.profileStringKeyFor(profileManager.getProfileIdSync(), LOCAL_WATCHED_EPISODES_KEY)

    /** The profile's locally marked episodes of one show, as [getWatchedEpisodesForShow] keys. */
    suspend fun getLocalWatchedEpisodesForShow(showTmdbId: Int): Set<String> {
        // Nothing is held in memory; each call reads the stored JSON list.
        val raw = session.context.traktDataStore.data.first()[localWatchedEpisodesKey()]
        // The trailing colon in the prefix keeps show 12 from matching the keys of show 123.
        return parseStringList(raw).filterTo(HashSet()) { it.startsWith("show_tmdb:$showTmdbId:") }
    }

    /**
     * Every local mark change goes through one DataStore edit, so read, change and write happen as
     * one transaction.
     */
    private suspend fun editLocalWatchedEpisodes(change: (MutableSet<String>) -> Unit) {
        val key = localWatchedEpisodesKey()
        session.context.traktDataStore.edit { prefs ->
            val keys = parseStringList(prefs[key]).toMutableSet()
            // The set drops a duplicate mark, and an empty set removes the key instead of storing
            // an empty array.
            change(keys)
            if (keys.isEmpty()) prefs.remove(key) else prefs[key] = gson.toJson(keys.toList())
        }
    }

    /**
     * A missing value, unreadable JSON or a JSON null gives an empty list rather than an error.
     */
    private fun parseStringList(raw: String?): List<String> =
        raw?.let { runCatching { gson.fromJson(it, Array<String>::class.java)?.toList() }.getOrNull() }.orEmpty()

    /** Stores the episode as watched for this profile only; Trakt is told separately in a batch. */
    suspend fun markEpisodeWatchedWithoutTraktSync(showTmdbId: Int, season: Int, episode: Int) {
        // The key matches the watched cache's show_tmdb:<show>:<season>:<episode> form.
        val key = episodeKey(showTmdbId, season, episode)
        editLocalWatchedEpisodes { it += key }
        // The watched cache gets a new set holding the key, so the mark shows at once without a
        // Trakt read.
        watchedEpisodeKeys = watchedEpisodeKeys + key
    }

    /** Clears the episode's watched mark here and, when [syncToTrakt], in the Trakt history. */
    suspend fun markEpisodeUnwatched(showTmdbId: Int, season: Int, episode: Int, syncToTrakt: Boolean = true) {
        val key = episodeKey(showTmdbId, season, episode)
        // The local mark and the cached key go first, so they are gone even if the Trakt call
        // below throws.
        editLocalWatchedEpisodes { it -= key }
        watchedEpisodeKeys = watchedEpisodeKeys - key
        // Trakt is told only when asked and connected; its failure, TraktAuthUnavailable included,
        // reaches the caller.
        if (syncToTrakt && hasTrakt()) {
            session.authorized { token ->
                traktApi.removeFromHistory(token, clientId, seasonHistoryBody(showTmdbId, season, listOf(episode), null))
            }
        }
    }

    /** Adds the season's [episodes] to the Trakt history in one call; false without Trakt. */
    suspend fun addSeasonToHistory(showTmdbId: Int, season: Int, episodes: List<Int>): Boolean {
        // Nothing is sent for an empty episode list or without Trakt.
        if (episodes.isEmpty() || !hasTrakt()) return false
        // Every episode of the batch gets the same watched time.
        val now = Instant.now().toString()
        val response = session.authorized { token ->
            traktApi.addToHistory(token, clientId, seasonHistoryBody(showTmdbId, season, episodes, now))
        }
        // True only when Trakt reports at least one episode added; a missing count reads as 0.
        return (response.added?.episodes ?: 0) > 0
    }

    /** Removes the season's [episodes] from the Trakt history in one call; false without Trakt. */
    suspend fun removeSeasonFromHistory(showTmdbId: Int, season: Int, episodes: List<Int>): Boolean {
        if (episodes.isEmpty() || !hasTrakt()) return false
        val response = session.authorized { token ->
            traktApi.removeFromHistory(token, clientId, seasonHistoryBody(showTmdbId, season, episodes, null))
        }
        // True only when Trakt reports at least one episode deleted; a missing count reads as 0.
        return (response.deleted?.episodes ?: 0) > 0
    }

    /**
     * Show 1399, season 2, episodes [1, 2] become one show holding one season with two items;
     * watchedAt is null for removals.
     */
    private fun seasonHistoryBody(showTmdbId: Int, season: Int, episodes: List<Int>, watchedAt: String?) = TraktHistoryBody(
        shows = listOf(
            TraktHistoryShow(
                ids = TraktWatchlistIds(tmdb = showTmdbId),
                seasons = listOf(TraktHistorySeason(season, episodes.map { TraktHistoryItem(number = it, watchedAt = watchedAt) }))
            )
        )
    )

    /**
     * Reads the active profile's watched movies and shows from Trakt into the watched cache, once
     * per profile; without Trakt the cache is empty. Throws [TraktAuthUnavailable] as the reads do.
     */
    suspend fun initializeWatchedCache() {
        // Once the watched sets were built for the active profile, this returns at once.
        val profileId = session.currentProfileId()
        if (watchedCacheProfileId == profileId) return
        // Without Trakt the sets are emptied but the profile id is not recorded, so a later call
        // checks again and can fill them after a sign-in.
        if (!hasTrakt()) {
            watchedMovieIds = emptySet()
            watchedEpisodeKeys = emptySet()
            return
        }
        // Both reads finish before either set is replaced; a failure in either leaves the old sets
        // and profile id as they were, so the next call retries.
        val movies = session.authorized { token -> traktApi.getWatchedMovies(token, clientId) }
        val shows = session.authorized { token -> traktApi.getWatchedShows(token, clientId) }
        // Movies without a TMDB id are skipped, and so are shows without one.
        watchedMovieIds = movies.mapNotNullTo(HashSet()) { it.movie.ids.tmdb }
        watchedEpisodeKeys = shows.flatMapTo(HashSet()) { show ->
            val tmdbId = show.show.ids.tmdb ?: return@flatMapTo emptyList()
            show.seasons.orEmpty().flatMap { season -> season.episodes.map { "show_tmdb:$tmdbId:${season.number}:${it.number}" } }
        }
        // Recorded last, so only a complete read marks the cache as built for this profile.
        watchedCacheProfileId = profileId
    }

    /**
     * Reads only the cache; false until initializeWatchedCache or markMovieWatched has filled it.
     */
    fun isMovieWatched(tmdbId: Int): Boolean = tmdbId in watchedMovieIds

    /** Whether the cache holds any watched episode of the show. */
    fun hasWatchedEpisodes(tmdbId: Int): Boolean = watchedEpisodeKeys.any { it.startsWith("show_tmdb:$tmdbId:") }

    /** TMDB ids of the watched movies in the watched cache. */
    fun getWatchedMoviesFromCache(): Set<Int> = watchedMovieIds

    /** The watched cache's episodes, as "show_tmdb:<tmdbId>:<season>:<episode>" keys. */
    fun getWatchedEpisodesFromCache(): Set<String> = watchedEpisodeKeys

    /**
     * Adds the movie to the active profile's Trakt history (when Trakt is connected) and to the
     * watched cache. Throws when Trakt refuses the change.
     */
    suspend fun markMovieWatched(tmdbId: Int) {
        // Trakt is told first; if it refuses, the exception leaves the cache unchanged.
        if (hasTrakt()) {
            val item = TraktHistoryItem(ids = TraktWatchlistIds(tmdb = tmdbId), watchedAt = Instant.now().toString())
            session.authorized { token -> traktApi.addToHistory(token, clientId, TraktHistoryBody(movies = listOf(item))) }
        }
        watchedMovieIds = watchedMovieIds + tmdbId
    }

    /** Removes the movie from the active profile's Trakt history (when connected) and from the watched cache. */
    suspend fun markMovieUnwatched(tmdbId: Int) {
        if (hasTrakt()) {
            // A removal carries no watched time.
            val item = TraktHistoryItem(ids = TraktWatchlistIds(tmdb = tmdbId))
            session.authorized { token -> traktApi.removeFromHistory(token, clientId, TraktHistoryBody(movies = listOf(item))) }
        }
        watchedMovieIds = watchedMovieIds - tmdbId
    }

    /** Adds one episode of the show to the active profile's Trakt history (when connected) and to the watched cache. */
    suspend fun markEpisodeWatched(showId: Int, season: Int, episode: Int) {
        // The episode is sent nested in its show and season, with the current time as its watched
        // time.
        if (hasTrakt()) {
            val show = TraktHistoryShow(
                ids = TraktWatchlistIds(tmdb = showId),
                seasons = listOf(TraktHistorySeason(season, listOf(TraktHistoryItem(number = episode, watchedAt = Instant.now().toString()))))
            )
            session.authorized { token -> traktApi.addToHistory(token, clientId, TraktHistoryBody(shows = listOf(show))) }
        }
        // The key is added even without Trakt, so the mark holds until the watched cache is
        // rebuilt.
        watchedEpisodeKeys = watchedEpisodeKeys + "show_tmdb:$showId:$season:$episode"
    }

    /** Every page of the watchlist's movies and shows, newest listed first. */
    suspend fun fetchAllWatchlistItems(accessToken: String): List<TraktWatchlistItem> {
        // Each type is read across all its pages and sorted on its own, then the two lists are
        // merged by a second comparator.
        val movies = fetchWatchlistPages(accessToken, "movies")
            .sortedWith(TraktRepositoryFetchAllWatchlistItemsInlinedSortedByDescendingClosure())
        val shows = fetchWatchlistPages(accessToken, "shows")
            .sortedWith(TraktRepositoryFetchAllWatchlistItemsInlinedSortedByDescendingClosure())
        return (movies + shows).sortedWith(TraktRepositoryFetchAllWatchlistItemsInlinedSortedByDescendingClosure2())
    }

    private suspend fun fetchWatchlistPages(accessToken: String, type: String): List<TraktWatchlistItem> {
        val all = mutableListOf<TraktWatchlistItem>()
        var page = 1
        while (true) {
            // Pages of 100 are read until one comes back short: 250 items take pages of 100, 100
            // and 50, while exactly 200 take a third request that returns empty.
            val items = traktApi.getWatchlist(accessToken, clientId, type, page, WATCHLIST_PAGE_SIZE)
            all += items
            // A short page is the last one.
            if (items.size < WATCHLIST_PAGE_SIZE) return all
            page++
        }
    }

    /** Maps [item] from the hydration cache without a network call; null when it is not cached. */
    fun mapWatchlistItemFast(item: TraktWatchlistItem, index: Int): MediaItem? {
        // Keys are movie:<tmdbId> or tv:<tmdbId>, so an item without a TMDB id is never in the
        // map.
        val key = watchlistKey(item) ?: return null
        // The cached item keeps its TMDB art and text but takes this listing's time and position.
        return hydratedWatchlist[key]?.copy(addedAt = listedAtMillis(item), sourceOrder = index)
    }

    /**
     * Builds the library item of [item] from TMDB; null when it has no TMDB id or TMDB fails.
     * [index] is its position in the watchlist.
     */
    suspend fun hydrateWatchlistItem(item: TraktWatchlistItem, index: Int): MediaItem? {
        // The hydration key, the media and the TMDB id must all be present, or TMDB is not asked.
        val key = watchlistKey(item) ?: return null
        val media = item.movie ?: item.show ?: return null
        val tmdbId = media.ids.tmdb ?: return null
        return try {
            // An item with a movie is hydrated as a movie even if it also has a show, matching
            // watchlistKey.
            val mapped = if (item.movie != null) {
                val details = tmdbApi.getMovieDetails(tmdbId, Constants.TMDB_API_KEY)
                // TMDB's title, overview and dates win, and the Trakt title and year fill in when
                // TMDB has none. The year is the first four characters of the date, posters use
                // TMDB's w500 size and backdrops the original. The rating uses Locale.US, so 7.456
                // becomes "7.5" with a point on every device.
                MediaItem(
                    id = tmdbId,
                    title = details.title ?: media.title.orEmpty(),
                    overview = details.overview.orEmpty(),
                    year = details.releaseDate?.take(4) ?: media.year?.toString().orEmpty(),
                    releaseDate = details.releaseDate.orEmpty(),
                    rating = String.format(Locale.US, "%.1f", details.voteAverage),
                    mediaType = MediaType.MOVIE,
                    image = details.posterPath?.let { "https://image.tmdb.org/t/p/w500$it" }.orEmpty(),
                    backdrop = details.backdropPath?.let { "https://image.tmdb.org/t/p/original$it" }
                )
            } else {
                val details = tmdbApi.getTvDetails(tmdbId, Constants.TMDB_API_KEY)
                MediaItem(
                    id = tmdbId,
                    title = details.name ?: media.title.orEmpty(),
                    overview = details.overview.orEmpty(),
                    year = details.firstAirDate?.take(4) ?: media.year?.toString().orEmpty(),
                    releaseDate = details.firstAirDate.orEmpty(),
                    rating = String.format(Locale.US, "%.1f", details.voteAverage),
                    mediaType = MediaType.TV,
                    image = details.posterPath?.let { "https://image.tmdb.org/t/p/w500$it" }.orEmpty(),
                    backdrop = details.backdropPath?.let { "https://image.tmdb.org/t/p/original$it" }
                )
            }
            // Stored without addedAt and order, so later listings can reuse it through
            // mapWatchlistItemFast.
            hydratedWatchlist[key] = mapped
            mapped.copy(addedAt = listedAtMillis(item), sourceOrder = index)
        } catch (e: Exception) {
            // Cancellation passes through; any other failure is logged and drops only this item.
            if (e is CancellationException) throw e
            AppLogger.e("TraktRepository", "Watchlist item $key not hydrated", e)
            null
        }
    }

    /** Each change of a profile's stored continue watching list, as it is saved. */
    private val _continueWatchingUpdates = MutableSharedFlow<ContinueWatchingUpdate>(extraBufferCapacity = 16)
    /**
     * tryEmit never suspends: with no collector an update is dropped, and once 16 updates wait on
     * a slow collector further ones are refused.
     */
    val continueWatchingUpdates: SharedFlow<ContinueWatchingUpdate> = _continueWatchingUpdates.asSharedFlow()

    /**
     * Stores the active profile's progress in [mediaId] as its newest continue-watching entry. A
     * title has one entry: a show's entry moves on to the episode being played.
     */
    suspend fun saveLocalContinueWatching(
        mediaType: MediaType,
        mediaId: Int,
        title: String,
        poster: String?,
        backdrop: String?,
        season: Int?,
        episode: Int?,
        displaySeason: Int? = season,
        displayEpisode: Int? = episode,
        episodeTitle: String?,
        progressPercent: Int,
        positionSeconds: Long,
        durationSeconds: Long,
        streamKey: String? = null,
        streamAddonId: String? = null,
        streamSourceName: String? = null,
        addonNativeId: String? = null,
        addonNativeAddonId: String? = null,
        addonNativeType: String? = null
    ) {
        // Season and episode fields are kept only for shows, so a movie entry never carries them.
        val item = ContinueWatchingItem(
            id = mediaId,
            title = title,
            mediaType = mediaType,
            progress = progressPercent,
            resumePositionSeconds = positionSeconds,
            durationSeconds = durationSeconds,
            season = if (mediaType == MediaType.TV) season else null,
            episode = if (mediaType == MediaType.TV) episode else null,
            displaySeason = if (mediaType == MediaType.TV) displaySeason else null,
            displayEpisode = if (mediaType == MediaType.TV) displayEpisode else null,
            episodeTitle = episodeTitle,
            backdropPath = backdrop,
            posterPath = poster,
            streamKey = streamKey,
            streamAddonId = streamAddonId,
            streamTitle = streamSourceName,
            updatedAtMs = System.currentTimeMillis(),
            addonNativeId = addonNativeId,
            addonNativeAddonId = addonNativeAddonId,
            addonNativeType = addonNativeType
        )
        // The entry goes under the active profile's key.
        val key = localContinueWatchingKey(session.currentProfileId())
        // One DataStore edit reads, merges and writes the list, so concurrent saves keep each
        // other's entries.
        session.context.traktDataStore.edit { preferences ->
            val stored = parseLocalContinueWatching(preferences[key])
            // The new item goes first, and any older entry with the same type and id is dropped.
            // Sanitizing then sorts by updatedAtMs, where the new item's current time keeps it in
            // front.
            val updated = sanitizeContinueWatchingItems(
                listOf(item) + stored.filterNot { it.mediaType == mediaType && it.id == mediaId }
            )
            // An empty result removes the key; otherwise at most 50 entries are kept and the
            // oldest fall off.
            if (updated.isEmpty()) {
                preferences.remove(key)
            } else {
                preferences[key] = gson.toJson(updated.take(LOCAL_CONTINUE_WATCHING_LIMIT))
            }
        }
        // The update is emitted after the write, with the profile read again at this point.
        _continueWatchingUpdates.tryEmit(ContinueWatchingUpdate.Upsert(session.currentProfileId(), item))
    }

    /**
     * The active profile's stored continue-watching entries, newest first, with missing art, text
     * and runtimes filled in from TMDB (a few titles at a time, one season request per show).
     */
    suspend fun loadLocalContinueWatching(): List<ContinueWatchingItem> {
        // Read straight from DataStore each time; an empty list skips enrichment.
        val key = localContinueWatchingKey(session.currentProfileId())
        val items = parseLocalContinueWatching(session.context.traktDataStore.data.first()[key])
        if (items.isEmpty()) return items
        // At most 4 items are enriched at once.
        val semaphore = Semaphore(LOCAL_ENRICH_CONCURRENCY)
        // Season details are held as a Deferred per show and season, so items of one season can
        // share one TMDB request.
        val seasonCache = ConcurrentHashMap<Pair<Int, Int?>, Deferred<TmdbSeasonDetails?>>()
        return coroutineScope {
            // awaitAll keeps the stored order, newest first.
            items.map { item ->
                async(block = TraktRepositoryLoadLocalContinueWatchingClosure2x1x1(semaphore, this@TraktRepository, item, seasonCache))
            }.awaitAll()
        }
    }

    /** [item] with what TMDB adds to it; on any failure [item] unchanged. */
    suspend fun enrichLocalContinueWatchingItem(
        item: ContinueWatchingItem,
        seasonCache: ConcurrentHashMap<Pair<Int, Int?>, Deferred<TmdbSeasonDetails?>>
    ): ContinueWatchingItem = coroutineScope {
        // Runs in its own scope, so any work it starts finishes before the item is returned.
        TraktRepositoryEnrichLocalContinueWatchingItemClosure2(item, this@TraktRepository, seasonCache).invoke(this)
    }

    /** A TMDB runtime in minutes as seconds; 0 when unknown. */
    fun runtimeMinutesToSeconds(minutes: Int?): Long = minutes?.takeIf { it > 0 }?.let { it * 60L } ?: 0L

    /** 135 minutes become "2h 15m", 45 become "45m". */
    fun formatRuntime(minutes: Int): String {
        // Integer division: 119 gives 1 hour with 59 minutes left.
        val hours = minutes / 60
        val rest = minutes % 60
        return when {
            hours == 0 -> "${rest}m"
            // A whole number of hours drops the minutes, e.g. 120 gives "2h"; 0 gives "0m".
            rest == 0 -> "${hours}h"
            else -> "${hours}h ${rest}m"
        }
    }

    /**
     * Drops the active profile's entries of [tmdbId]: only the given episode when [seasonNumber]
     * and [episodeNumber] are named, every entry of the title when they are null.
     */
    suspend fun removeFromContinueWatchingCache(
        tmdbId: Int,
        seasonNumber: Int?,
        episodeNumber: Int?,
        mediaType: MediaType
    ) {
        // Entries are matched by type and id, then by season and episode only where these are
        // given.
        val key = localContinueWatchingKey(session.currentProfileId())
        session.context.traktDataStore.edit { preferences ->
            val stored = parseLocalContinueWatching(preferences[key])
            val kept = stored.filterNot {
                it.mediaType == mediaType && it.id == tmdbId &&
                    (seasonNumber == null || it.season == seasonNumber) &&
                    (episodeNumber == null || it.episode == episodeNumber)
            }
            // return@edit only leaves the edit block: nothing is written when nothing matched, but
            // the Remove update below is still emitted.
            if (kept.size == stored.size) return@edit
            // An emptied list removes the key.
            if (kept.isEmpty()) preferences.remove(key) else preferences[key] = gson.toJson(kept)
        }
        _continueWatchingUpdates.tryEmit(ContinueWatchingUpdate.Remove(session.currentProfileId(), mediaType, tmdbId, seasonNumber, episodeNumber))
    }

    /**
     * Records when the active profile dismissed [item] from continue watching, by "type:id", so a
     * later read of Trakt's progress can leave it out.
     */
    suspend fun dismissContinueWatching(item: MediaItem) {
        // Per-profile key of the dismissed map.
        val key = profileManager.profileStringKeyFor(session.currentProfileId(), DISMISSED_CONTINUE_WATCHING_KEY)
        // Title keys look like movie:550 or tv:1399, built from the lower-case MediaType name.
        val titleKey = "${item.mediaType.name.lowercase(Locale.ROOT)}:${item.id}"
        session.context.traktDataStore.edit { preferences ->
            val dismissed = preferences[key]
                ?.let { raw -> runCatching { gson.fromJson<Map<String, Long>>(raw, object : TypeToken<Map<String, Long>>() {}.type) }.getOrNull() }
                .orEmpty()
            // The stored map of title key to dismissal time is read inside the edit. An unreadable
            // value starts an empty map, and dismissing a title again moves its time forward.
            preferences[key] = gson.toJson(dismissed + (titleKey to System.currentTimeMillis()))
        }
    }

    /** Writes cloud copies of each profile's local continue-watching list; a null list is left alone. */
    suspend fun importLocalContinueWatchingForProfiles(values: Map<String, List<ContinueWatchingItem>?>) {
        // Each import is one DataStore edit, so all of its profiles' values are written together
        // or not at all.
        session.context.traktDataStore.edit(TraktRepositoryImportLocalContinueWatchingForProfilesClosure2(values, this))
    }

    /** Writes cloud copies of each profile's dismissed continue-watching record. */
    suspend fun importDismissedContinueWatchingForProfiles(values: Map<String, String>) {
        session.context.traktDataStore.edit(TraktRepositoryImportDismissedContinueWatchingForProfilesClosure2(values, this))
    }

    /** Writes cloud copies of each profile's locally watched episodes. */
    suspend fun importLocalWatchedEpisodesForProfiles(values: Map<String, List<String>>) {
        session.context.traktDataStore.edit(TraktRepositoryImportLocalWatchedEpisodesForProfilesClosure2(values, this))
    }

    /** Writes cloud copies of each profile's locally watched movies. */
    suspend fun importLocalWatchedMoviesForProfiles(values: Map<String, List<Int>>) {
        session.context.traktDataStore.edit(TraktRepositoryImportLocalWatchedMoviesForProfilesClosure2(values, this))
    }

    /** A profile's Trakt sign-in as the cloud account keeps it; [expiresAt] and [updatedAt] in epoch milliseconds. */
    data class CloudTraktToken(
        val accessToken: String?,
        val refreshToken: String?,
        val expiresAt: Long?,
        val updatedAt: Long?
    )

    /**
     * Lets code in this module reach the shared session.
     */
    internal val traktSession: TraktSession
        get() = session

    /**
     * Takes each profile's Trakt sign-in from the cloud where the cloud copy is newer (or the
     * profile has none); true when any profile's sign-in changed.
     */
    suspend fun importTokensForProfiles(tokens: Map<String, CloudTraktToken>): Boolean {
        // Starts null and only the edit block can make it true, so an edit that changes nothing
        // returns false.
        val changed = AtomicReference<Boolean?>(null)
        session.context.traktDataStore.edit(TraktRepositoryImportTokensForProfilesClosure2(tokens, this, changed))
        return changed.get() == true
    }

    // ---- Trakt's continue watching ----

    /** The last complete continue-watching snapshot, with the profile and up-next signature it was read for. */
    private class ContinueWatchingSnapshot(val profileId: String, val signature: String, val items: List<ContinueWatchingItem>)

    /**
     * Volatile, so a snapshot written by one coroutine is seen by the next read; it holds one
     * profile's list at a time.
     */
    @Volatile private var continueWatchingSnapshot: ContinueWatchingSnapshot? = null

    /**
     * Drops the snapshot, so the next getContinueWatching cannot return it.
     */
    fun clearContinueWatchingCache() {
        continueWatchingSnapshot = null
    }

    /**
     * Trakt's continue watching: what the account is watching now, its paused playbacks and the
     * next episode of each recently watched show (hidden and dropped shows left out), newest first,
     * with TMDB art. A complete snapshot is reused while the account's activity signature is the
     * same; when the account is rate limited or nothing could be read, the last snapshot stays.
     */
    suspend fun getContinueWatching(forceRefresh: Boolean = false): List<ContinueWatchingItem> {
        // Without Trakt the list is empty and the snapshot is left as it is.
        if (!hasTrakt()) return emptyList()
        val profileId = session.currentProfileId()
        val rateLimited = AtomicBoolean(false)
        // The last snapshot counts only for the profile it was read for.
        val cached = continueWatchingSnapshot?.takeIf { it.profileId == profileId }
        // A failed signature read gives null, and a 429 on it sets rateLimited.
        val signature = traktSnapshotRead {
            traktCallWithAuthRetry(rateLimited, "up next signature", TraktRepositoryGetContinueWatchingUpNextSignatureClosure2x1(this))
        }.getOrNull()
        // The snapshot is reused when the activity signature is unchanged, or when a 429 was seen,
        // so another round of calls is not made.
        if (!forceRefresh && cached != null && (signature == cached.signature || rateLimited.get())) return cached.items
        // Whether specials count in show progress comes from the profile's settings, off by
        // default.
        val includeSpecials = session.context.settingsDataStore.data.first()[profileManager.profileBooleanKey("include_specials")] ?: false
        val snapshotIncomplete = AtomicBoolean(false)
        val failedProgressShows = ConcurrentHashMap.newKeySet<Int>()
        // At most 4 show progress reads run at once.
        val semaphore = Semaphore(SHOW_PROGRESS_CONCURRENCY)
        val items = coroutineScope {
            // Playback, watched shows, hidden and dropped shows and the item playing now are read
            // in parallel; the hidden and dropped reads are also handed snapshotIncomplete.
            val playbackDeferred = async(block = TraktRepositoryGetContinueWatchingPlaybackDeferredClosure2x1(this@TraktRepository, rateLimited))
            val watchedShowsDeferred = async(block = TraktRepositoryGetContinueWatchingWatchedShowsDeferredClosure2x1(this@TraktRepository, rateLimited))
            val hiddenShowsDeferred = async(block = TraktRepositoryGetContinueWatchingHiddenShowsDeferredClosure2x1(snapshotIncomplete, this@TraktRepository, rateLimited))
            val droppedShowsDeferred = async(block = TraktRepositoryGetContinueWatchingDroppedShowsDeferredClosure2x1(snapshotIncomplete, this@TraktRepository, rateLimited))
            val watchingNowDeferred = async(block = TraktRepositoryGetContinueWatchingWatchingNowDeferredClosure2x1(this@TraktRepository, rateLimited))
            val playback = playbackDeferred.await()
            val watchedShows = watchedShowsDeferred.await()
            // Hidden and dropped shows form one set of TMDB ids, left out of both show and
            // playback candidates.
            val hiddenIds = (hiddenShowsDeferred.await() + droppedShowsDeferred.await()).mapNotNull { it.show?.ids?.tmdb }.toSet()
            // If either main read fails, the snapshot is incomplete, so the result is shown but
            // not kept.
            if (playback.isFailure || watchedShows.isFailure) snapshotIncomplete.set(true)
            // With both failed there is nothing to build: the scope yields null and the old
            // snapshot is returned below.
            if (playback.isFailure && watchedShows.isFailure) return@coroutineScope null
            // Of the watched shows not hidden, the first 30 after sorting get one progress read
            // each for their next episode.
            val showCandidates = watchedShows.getOrDefault(emptyList())
                .filter { it.show.ids.tmdb !in hiddenIds }
                .sortedWith(TraktRepositoryGetContinueWatchingInvokeSuspendInlinedSortedByDescendingClosure2x1())
                .take(WATCHED_SHOWS_LIMIT)
                .map { watched ->
                    async(
                        block = TraktRepositoryGetContinueWatchingWatchedProgressCandidatesClosure2x1x1(
                            semaphore, watched, snapshotIncomplete, failedProgressShows, includeSpecials, this@TraktRepository, rateLimited
                        )
                    )
                }
            // Paused playbacks without a TMDB id drop out, and so does a paused episode of a
            // hidden show.
            val playbackCandidates = playback.getOrDefault(emptyList()).mapNotNull { playbackCandidate(it) }
                .filterNot { it.item.mediaType == MediaType.TV && it.item.id in hiddenIds }
            // Now-playing, paused and next-episode candidates are merged and sorted. Only the
            // first entry of each type and id is kept after the sort, and the list is cut to 20
            // before TMDB art is added.
            val candidates = (listOfNotNull(watchingNowDeferred.await()) + playbackCandidates + showCandidates.awaitAll().filterNotNull())
                .sortedWith(TraktRepositoryGetContinueWatchingInvokeSuspendInlinedSortedByDescendingClosure2x2())
                .distinctBy { "${it.item.mediaType}:${it.item.id}" }
                .take(CONTINUE_WATCHING_LIMIT)
            hydrateTopCandidates(candidates)
        }
        // null means both main reads failed, giving the old snapshot or an empty list.
        if (items == null) return cached?.items ?: emptyList()
        // Only a complete read with a known signature replaces the snapshot, so a partial list is
        // never reused on a later call.
        if (!snapshotIncomplete.get() && signature != null) {
            continueWatchingSnapshot = ContinueWatchingSnapshot(profileId, signature, items)
        }
        return items
    }

    /**
     * Runs [block] with the profile's bearer header (refreshed once when Trakt rejects it); a 429
     * answer marks [rateLimited] before it is rethrown.
     */
    internal suspend fun <T> traktCallWithAuthRetry(rateLimited: AtomicBoolean, label: String, block: suspend (String) -> T): T =
        try {
            session.authorized(block)
        } catch (e: HttpException) {
            // A 429 marks the whole continue-watching read as rate limited and leaves a
            // breadcrumb; every HttpException is rethrown either way.
            if (e.code() == 429) {
                rateLimited.set(true)
                AppLogger.breadcrumb("Trakt", "cw_rate_limited call=$label", "warning")
            }
            throw e
        }

    /** The account's activity times; the snapshot is read again when they change. */
    suspend fun traktUpNextSignature(accessToken: String): String {
        // Five activity times are joined with |, missing ones as empty text, so any new watch or
        // pause changes the string and forces a fresh read.
        val activities = traktApi.getLastActivities(accessToken, clientId)
        return listOf(
            activities.all,
            activities.episodes?.watchedAt,
            activities.episodes?.pausedAt,
            activities.movies?.watchedAt,
            activities.movies?.pausedAt
        ).joinToString("|") { it.orEmpty() }
    }

    suspend fun getAllWatchedShows(accessToken: String): List<TraktWatchedShow> = traktApi.getWatchedShows(accessToken, clientId)

    suspend fun getAllPlaybackProgress(accessToken: String): List<TraktPlaybackItem> = traktApi.getPlaybackProgress(accessToken, clientId)

    suspend fun getAllHiddenProgressShows(accessToken: String): List<TraktHiddenItem> = fetchHiddenPages(accessToken, "progress_watched")

    suspend fun getAllDroppedShows(accessToken: String): List<TraktHiddenItem> = fetchHiddenPages(accessToken, "dropped")

    private suspend fun fetchHiddenPages(accessToken: String, section: String): List<TraktHiddenItem> {
        val all = mutableListOf<TraktHiddenItem>()
        var page = 1
        while (true) {
            val items = traktApi.getHiddenItems(accessToken, clientId, section, "show", page, HIDDEN_PAGE_SIZE)
            all += items
            // Same paging as the watchlist: pages of 100 until a short one.
            if (items.size < HIDDEN_PAGE_SIZE) return all
            page++
        }
    }

    /** The movie or episode the account is playing now, its progress from the playback window. */
    suspend fun getWatchingNowCandidate(accessToken: String): ContinueWatchingCandidate? {
        // An empty body gives no candidate.
        val watching = traktApi.getWatching(accessToken, clientId).body() ?: return null
        val startedAt = watching.startedAt ?: return null
        val started = parseIso8601(startedAt)
        val expires = watching.expiresAt?.let { parseIso8601(it) } ?: 0L
        // Progress is the share of the playback window that has passed. A window from 0 to
        // 3,600,000 ms read at 900,000 ms gives 25. It is capped at 99, and it is 0 when the
        // expiry is missing or not after the start.
        val progress = if (expires > started) {
            ((System.currentTimeMillis() - started) * 100 / (expires - started)).toInt().coerceIn(0, 99)
        } else 0
        val media = watching.movie ?: watching.show ?: return null
        val tmdbId = media.ids.tmdb ?: return null
        // Episode fields are used only for a show.
        val episode = watching.episode?.takeIf { watching.movie == null }
        val item = ContinueWatchingItem(
            id = tmdbId,
            title = media.title.orEmpty(),
            mediaType = if (watching.movie != null) MediaType.MOVIE else MediaType.TV,
            progress = progress,
            season = episode?.season,
            episode = episode?.number,
            episodeTitle = episode?.title,
            year = media.year?.toString().orEmpty(),
            updatedAtMs = started
        )
        // The raw start time goes with the item as the candidate's time.
        return ContinueWatchingCandidate(item, startedAt)
    }

    /** A paused movie or episode as a candidate, or null without a TMDB id. */
    private fun playbackCandidate(playback: TraktPlaybackItem): ContinueWatchingCandidate? {
        val media = playback.movie ?: playback.show ?: return null
        val tmdbId = media.ids.tmdb ?: return null
        // A movie ignores any episode data.
        val episode = playback.episode?.takeIf { playback.movie == null }
        // A missing pause time becomes empty text, which parseIso8601 turns into 0.
        val pausedAt = playback.pausedAt.orEmpty()
        // Duration comes only from the episode's runtime, so a paused movie gets 0 seconds and a
        // resume position of 0.
        val durationSeconds = runtimeMinutesToSeconds(episode?.runtime)
        // A 45-minute episode paused at 40% gives a 2700 s duration and resumes at 1080 s;
        // progress is clamped to 0..100.
        val item = ContinueWatchingItem(
            id = tmdbId,
            title = media.title.orEmpty(),
            mediaType = if (playback.movie != null) MediaType.MOVIE else MediaType.TV,
            progress = playback.progress.toInt().coerceIn(0, 100),
            resumePositionSeconds = (durationSeconds * playback.progress / 100f).toLong(),
            durationSeconds = durationSeconds,
            season = episode?.season,
            episode = episode?.number,
            year = media.year?.toString().orEmpty(),
            updatedAtMs = parseIso8601(pausedAt)
        )
        return ContinueWatchingCandidate(item, pausedAt)
    }

    /** Adds TMDB art and text to the candidates, in their order. */
    suspend fun hydrateTopCandidates(candidates: List<ContinueWatchingCandidate>): List<ContinueWatchingItem> =
        coroutineScope { TraktRepositoryHydrateTopCandidatesClosure2(candidates, this@TraktRepository).invoke(this) }

    /** Epoch milliseconds of an ISO-8601 time; 0 when it cannot be read. */
    fun parseIso8601(value: String): Long = runCatching { Instant.parse(value).toEpochMilli() }.getOrDefault(0L)


    /**
     * Per-profile key of the local continue-watching list.
     */
    private fun localContinueWatchingKey(profileId: String) =
        profileManager.profileStringKeyFor(profileId, LOCAL_CONTINUE_WATCHING_KEY)

    /**
     * A missing or blank value is an empty list, and unreadable JSON is logged and treated the
     * same.
     */
    private fun parseLocalContinueWatching(raw: String?): List<ContinueWatchingItem> {
        if (raw.isNullOrBlank()) return emptyList()
        val items = try {
            // Elements are read as nullable because a JSON null element becomes null; such
            // elements are dropped before sanitizing.
            gson.fromJson<List<ContinueWatchingItem?>>(raw, object : TypeToken<List<ContinueWatchingItem?>>() {}.type)
        } catch (e: Exception) {
            AppLogger.e("TraktRepository", "Unreadable local continue watching", e)
            null
        }
        return sanitizeContinueWatchingItems(items.orEmpty().filterNotNull())
    }

    /**
     * A movie id is checked first, so an item with both gets a movie key.
     */
    private fun watchlistKey(item: TraktWatchlistItem): String? = when {
        item.movie?.ids?.tmdb != null -> "movie:${item.movie.ids.tmdb}"
        item.show?.ids?.tmdb != null -> "tv:${item.show.ids.tmdb}"
        else -> null
    }

    /**
     * A missing or unreadable listing time becomes 0.
     */
    private fun listedAtMillis(item: TraktWatchlistItem): Long =
        item.listedAt?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L

    /**
     * Page sizes and limits for the reads above. The keys name stored preferences, so renaming one
     * leaves existing data under the old name.
     */
    private companion object {
        const val LOCAL_CONTINUE_WATCHING_KEY = "local_continue_watching_v1"
        const val LOCAL_WATCHED_EPISODES_KEY = "local_watched_episodes_v1"
        /**
         * Cap on stored entries per profile.
         */
        const val LOCAL_CONTINUE_WATCHING_LIMIT = 50
        const val LOCAL_ENRICH_CONCURRENCY = 4
        const val DISMISSED_CONTINUE_WATCHING_KEY = "trakt_dismissed_continue_watching_v1"
        const val WATCHLIST_PAGE_SIZE = 100
        const val COMMENTS_LIMIT = 20
        const val HIDDEN_PAGE_SIZE = 100
        const val SHOW_PROGRESS_CONCURRENCY = 4
        const val WATCHED_SHOWS_LIMIT = 30
        const val CONTINUE_WATCHING_LIMIT = 20
    }
}

/**
 * Continue-watching entries fit to store, newest first: entries read back without a type or
 * title, or with no id, are dropped, progress is kept within 0..100, and each title keeps only its
 * newest entry.
 */
internal fun sanitizeContinueWatchingItems(items: List<ContinueWatchingItem>): List<ContinueWatchingItem> =
    items
        .filter { item ->
            // Gson fills fields missing from stored JSON with null, whatever their Kotlin type.
            @Suppress("SENSELESS_COMPARISON")
            (item.mediaType != null && item.title != null && item.title.isNotBlank() && item.id != 0)
        }
        .sortedByDescending { it.updatedAtMs }
        .distinctBy { it.mediaType to it.id }
        .map { if (it.progress in 0..100) it else it.copy(progress = it.progress.coerceIn(0, 100)) }

/**
 * The show's aired episode count from TMDB's season list, specials left out: a season of
 * [season]'s whose [episodes] are known counts those aired by today. Null without seasons.
 */
internal fun estimateAiredEpisodeCount(seasons: List<TmdbSeason>, season: Int?, episodes: List<TmdbEpisode>?): Int? {
    // Season 0 holds specials and is never counted.
    val regular = seasons.filter { it.seasonNumber > 0 }
    if (regular.isEmpty()) return null
    // ISO yyyy-MM-dd strings sort like dates, so a plain string comparison decides whether an
    // episode has aired.
    val today = java.time.LocalDate.now().toString()
    // Seasons 1 with 8 and 2 with 10 episodes, asked for season 2 with a list where 4 have aired
    // by today, give 8 + 4 = 12; other seasons use TMDB's count as it is.
    val total = regular.sumOf { entry ->
        if (entry.seasonNumber == season && !episodes.isNullOrEmpty()) {
            // Blank or missing air dates count as not aired.
            episodes.count { episode -> episode.airDate?.let { it.isNotBlank() && it <= today } == true }
        } else {
            entry.episodeCount
        }
    }
    // A total of 0 gives null.
    return total.takeIf { it > 0 }
}

/** Episodes before [episode] of [season]: whole earlier seasons, specials left out. */
internal fun estimateWatchedEpisodesBeforeCurrent(seasons: List<TmdbSeason>, season: Int?, episode: Int?): Int? {
    // Null for a missing season or episode, a specials season or an empty season list.
    if (season == null || episode == null || season <= 0 || seasons.isEmpty()) return null
    // Whole earlier seasons from 1 up, then the episodes before this one. Seasons of 10 and 12
    // episodes, now at season 3 episode 5, give 22 + 4 = 26; episode 0 adds nothing.
    val earlier = seasons.filter { it.seasonNumber in 1 until season }.sumOf { it.episodeCount }
    return earlier + (episode - 1).coerceAtLeast(0)
}

/** The outcome of one snapshot read; cancellation is not caught. */
internal suspend fun <T> traktSnapshotRead(block: suspend () -> T): Result<T> =
    try {
        // Exceptions become a failed Result, while throwables that are not Exceptions still
        // propagate.
        Result.success(block())
    } catch (e: CancellationException) {
        // CancellationException extends Exception, so it is caught ahead of the general case and
        // rethrown rather than wrapped.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

/** Trakt keeps a token's expiry in epoch seconds; the cloud copy holds milliseconds. */
internal fun traktExpirySeconds(expiresAtMs: Long): Long = expiresAtMs / 1000L
