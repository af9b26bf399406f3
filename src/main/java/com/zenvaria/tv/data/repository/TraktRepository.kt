package com.zenvaria.tv.data.repository

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TraktDeviceCode
import com.zenvaria.tv.data.api.TraktDeviceCodeRequest
import com.zenvaria.tv.data.api.TraktDeviceTokenRequest
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.api.TraktComment
import com.zenvaria.tv.data.api.TraktWatchlistItem
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.Constants
import java.time.Instant
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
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

    /** A new device code for the user to approve at Trakt's verification URL. */
    suspend fun getDeviceCode(): TraktDeviceCode = traktApi.getDeviceCode(TraktDeviceCodeRequest(clientId))

    /**
     * Asks once for the token of [deviceCode] and stores it for the active profile. Trakt answers
     * 400 while the code still waits for approval, which reaches the caller as an HttpException.
     */
    suspend fun pollForToken(deviceCode: String) {
        val token = traktApi.pollDeviceToken(TraktDeviceTokenRequest(deviceCode, clientId, Constants.TRAKT_CLIENT_SECRET))
        session.save(token, session.currentProfileId())
    }

    /** When the active profile's access token expires, in epoch milliseconds; null without one. */
    suspend fun getTokenExpirationDate(): Long? = session.expiresAt()?.let { it * 1000L }

    /** True when the active profile holds a Trakt access token. */
    suspend fun hasTrakt(): Boolean = session.connection.first().connected

    /**
     * The watchlist as library items, in Trakt's order; ties keep the newest listed first.
     * Throws [TraktAuthUnavailable] when the profile has no usable token.
     */
    suspend fun libraryWatchlist(): List<MediaItem> {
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

    /** The movies and shows of list [listId] as items with their TMDB ids; entries without one are left out. */
    suspend fun getPersonalListItems(listId: String): List<MediaItem> =
        session.authorized { token -> traktApi.getPersonalListItems(token, clientId, listId) }.mapNotNull { entry ->
            val media = entry.movie ?: entry.show ?: return@mapNotNull null
            val tmdbId = media.ids.tmdb ?: return@mapNotNull null
            MediaItem(
                id = tmdbId,
                title = media.title.orEmpty(),
                mediaType = if (entry.movie != null) MediaType.MOVIE else MediaType.TV,
                year = media.year?.toString().orEmpty()
            )
        }

    /** Adds the title to list [listId], or removes it; false when Trakt refuses or can't be reached. */
    suspend fun modifyPersonalList(listId: String, mediaType: MediaType, tmdbId: Int, add: Boolean): Boolean {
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
        val id = imdbId?.takeIf { it.isNotBlank() } ?: return emptyList()
        return traktApi.getComments(clientId, if (mediaType == MediaType.TV) "shows" else "movies", id, COMMENTS_LIMIT)
    }

    /**
     * Watched episodes of one show as "show_tmdb:<tmdbId>:<season>:<episode>" keys, from the
     * account's watched shows. Throws [TraktAuthUnavailable] when the profile has no usable token.
     */
    suspend fun getWatchedEpisodesForShow(tmdbId: Int): Set<String> {
        val shows = session.authorized { token -> traktApi.getWatchedShows(token, clientId) }
        val show = shows.firstOrNull { it.show.ids.tmdb == tmdbId } ?: return emptySet()
        val keys = mutableSetOf<String>()
        show.seasons.orEmpty().forEach { season ->
            season.episodes.forEach { keys += "show_tmdb:$tmdbId:${season.number}:${it.number}" }
        }
        return keys
    }

    /** Every page of the watchlist's movies and shows, newest listed first. */
    suspend fun fetchAllWatchlistItems(accessToken: String): List<TraktWatchlistItem> {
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
            val items = traktApi.getWatchlist(accessToken, clientId, type, page, WATCHLIST_PAGE_SIZE)
            all += items
            // A short page is the last one.
            if (items.size < WATCHLIST_PAGE_SIZE) return all
            page++
        }
    }

    /** Maps [item] from the hydration cache without a network call; null when it is not cached. */
    fun mapWatchlistItemFast(item: TraktWatchlistItem, index: Int): MediaItem? {
        val key = watchlistKey(item) ?: return null
        return hydratedWatchlist[key]?.copy(addedAt = listedAtMillis(item), sourceOrder = index)
    }

    /**
     * Builds the library item of [item] from TMDB; null when it has no TMDB id or TMDB fails.
     * [index] is its position in the watchlist.
     */
    suspend fun hydrateWatchlistItem(item: TraktWatchlistItem, index: Int): MediaItem? {
        val key = watchlistKey(item) ?: return null
        val media = item.movie ?: item.show ?: return null
        val tmdbId = media.ids.tmdb ?: return null
        return try {
            val mapped = if (item.movie != null) {
                val details = tmdbApi.getMovieDetails(tmdbId, Constants.TMDB_API_KEY)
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
            hydratedWatchlist[key] = mapped
            mapped.copy(addedAt = listedAtMillis(item), sourceOrder = index)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            AppLogger.e("TraktRepository", "Watchlist item $key not hydrated", e)
            null
        }
    }

    private fun watchlistKey(item: TraktWatchlistItem): String? = when {
        item.movie?.ids?.tmdb != null -> "movie:${item.movie.ids.tmdb}"
        item.show?.ids?.tmdb != null -> "tv:${item.show.ids.tmdb}"
        else -> null
    }

    private fun listedAtMillis(item: TraktWatchlistItem): Long =
        item.listedAt?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L

    private companion object {
        const val WATCHLIST_PAGE_SIZE = 100
        const val COMMENTS_LIMIT = 20
    }
}
