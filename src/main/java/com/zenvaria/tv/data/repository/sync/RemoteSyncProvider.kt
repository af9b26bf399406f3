/*
 * Defines the operations RemoteSyncManager calls on each tracking service. The Boolean answers of
 * watchlist and dismiss calls tell whether the service took the change, and the manager reports
 * success when any provider did. Scrobbles return nothing, and the manager logs their exceptions.
 * Watched sets and continue watching are merged across services, so episode keys and TMDB ids must
 * follow the shared formats.
 */
package com.zenvaria.tv.data.repository.sync

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ContinueWatchingItem

/**
 * A tracking service seen the same way as every other: watchlist, scrobbles, watched sets and
 * continue watching. Progress is a percentage, 0..100.
 */
interface RemoteSyncProvider {
    /**
     * Matched against the profile's chosen provider and write switches to decide whether this
     * service is read or written.
     */
    val provider: SyncProvider

    suspend fun isConnected(): Boolean

    suspend fun addToWatchlist(mediaType: MediaType, tmdbId: Int, isAnime: Boolean): Boolean

    suspend fun removeFromWatchlist(mediaType: MediaType, tmdbId: Int, isAnime: Boolean): Boolean

    suspend fun scrobbleStart(mediaType: MediaType, tmdbId: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean)

    suspend fun scrobbleProgress(mediaType: MediaType, tmdbId: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean)

    suspend fun scrobblePause(mediaType: MediaType, tmdbId: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean)

    suspend fun scrobbleStop(mediaType: MediaType, tmdbId: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean)

    /** Drops a title (or one episode of it) from the service's continue watching. */
    suspend fun dismissContinueWatching(mediaType: MediaType, tmdbId: Int, season: Int?, episode: Int?): Boolean

    /** Keys of the watched episodes, `show_tmdb:<id>:<season>:<episode>`. */
    suspend fun getWatchedEpisodes(): Set<String>

    /** TMDB ids of the watched movies. */
    suspend fun getWatchedMovies(): Set<Int>

    suspend fun getContinueWatching(forceRefresh: Boolean): List<ContinueWatchingItem>

    /** The watchlist, or null when nothing could be read. */
    suspend fun getWatchlist(): RemoteWatchlistResult?
}

/** A provider's watchlist as read; [serverCount] is the number of entries the service reported. */
data class RemoteWatchlistResult(
    val items: List<MediaItem>,
    val success: Boolean,
    val serverCount: Int
)
