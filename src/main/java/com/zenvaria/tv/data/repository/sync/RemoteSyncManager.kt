/*
 * Fans watch activity out to the tracking services a profile uses and merges what they report
 * back. For each call the profile's tracking preferences are read afresh, and a provider is used
 * only if it is connected at that moment. Writes run one provider after another and survive a
 * single provider's failure. Reads query all sources at once and merge the answers: sets are
 * unioned, continue watching entries are deduplicated per title and episode, and watchlists are
 * deduplicated per title.
 */
package com.zenvaria.tv.data.repository.sync

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ContinueWatchingItem
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRemoteProvider
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Sends watch activity to, and reads it from, the tracking services a profile uses through
 * [RemoteSyncProvider]. Writes go to every connected provider whose write target is on in
 * [SyncProviderStore]; reads come from those and from the profile's chosen provider.
 */
@Singleton
class RemoteSyncManager @Inject constructor(
    private val syncProviderStore: SyncProviderStore,
    weTrakr: WeTrakrRemoteProvider
) {
    /**
     * Only the injected provider is listed, so it is the one every read and write consults.
     */
    private val providers: List<RemoteSyncProvider> = listOf(weTrakr)

    /** The merged watchlist; [connected] is false when no provider could be read. */
    data class WatchlistResult(
        val connected: Boolean,
        val items: List<MediaItem>?
    )

    /**
     * A null preference counts as off; NONE never takes writes.
     */
    private fun writes(preferences: SyncProviderStore.TrackingPreferences, provider: SyncProvider): Boolean =
        when (provider) {
            SyncProvider.TRAKT -> preferences.writeToTrakt == true
            SyncProvider.SIMKL -> preferences.writeToSimkl == true
            SyncProvider.WETRAKR -> preferences.writeToWeTrakr == true
            SyncProvider.NONE -> false
        }

    /**
     * Preferences and connection state are read on every call, so a change takes effect on the
     * next write.
     */
    private suspend fun writeTargets(): List<RemoteSyncProvider> {
        val preferences = syncProviderStore.getTrackingPreferences()
        return providers.filter { writes(preferences, it.provider) && it.isConnected() }
    }

    private suspend fun readSources(): List<RemoteSyncProvider> {
        val preferences = syncProviderStore.getTrackingPreferences()
        // The profile's chosen provider is read even when writing to it is off; every write target
        // is read too.
        return providers.filter {
            (it.provider == preferences.provider || writes(preferences, it.provider)) && it.isConnected()
        }
    }

    /** Runs [block] on every write target; true when at least one of them took the change. */
    private suspend fun writeEach(action: String, block: suspend (RemoteSyncProvider) -> Boolean): Boolean {
        var applied = false
        // Providers are tried one after another, each awaited before the next.
        for (provider in writeTargets()) {
            try {
                // A false answer means this provider did not take the change; it does not stop the
                // others.
                if (block(provider)) applied = true
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the whole write stops; any other error is logged and
                // the loop goes on.
                throw e
            } catch (e: Exception) {
                AppLogger.w(TAG, "$action failed on ${provider.provider}", e)
            }
        }
        // False also when there is no write target at all.
        return applied
    }

    /** Whether any connected tracker takes the profile's writes. */
    suspend fun hasWriteTargets(): Boolean = writeTargets().isNotEmpty()

    /**
     * True when any provider accepted the add.
     */
    suspend fun addToWatchlist(mediaType: MediaType, tmdbId: Int, isAnime: Boolean = false): Boolean =
        writeEach("watchlist add", RemoteSyncManagerAddToWatchlistClosure2(mediaType, tmdbId, isAnime))

    suspend fun removeFromWatchlist(mediaType: MediaType, tmdbId: Int, isAnime: Boolean = false): Boolean =
        writeEach("watchlist remove", RemoteSyncManagerRemoveFromWatchlistClosure2(mediaType, tmdbId, isAnime))

    suspend fun dismissContinueWatching(mediaType: MediaType, tmdbId: Int, season: Int?, episode: Int?): Boolean =
        writeEach("continue watching dismiss", RemoteSyncManagerDismissContinueWatchingClosure2(mediaType, tmdbId, season, episode))

    suspend fun scrobbleStart(mediaType: MediaType, id: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean) {
        // A scrobble that returns counts as taken, and nothing is reported back; failures are only
        // logged.
        writeEach("scrobble start") { it.scrobbleStart(mediaType, id, progress, season, episode, isAnime); true }
    }

    suspend fun scrobbleProgress(mediaType: MediaType, id: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean) {
        writeEach("scrobble progress") { it.scrobbleProgress(mediaType, id, progress, season, episode, isAnime); true }
    }

    suspend fun scrobblePause(mediaType: MediaType, id: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean) {
        writeEach("scrobble pause") { it.scrobblePause(mediaType, id, progress, season, episode, isAnime); true }
    }

    suspend fun scrobbleStop(mediaType: MediaType, id: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean) {
        writeEach("scrobble stop") { it.scrobbleStop(mediaType, id, progress, season, episode, isAnime); true }
    }

    /** Union of the read sources' sets; a failing source adds nothing. */
    private suspend fun <T> readSets(block: suspend (RemoteSyncProvider) -> Set<T>): Set<T> {
        val sources = readSources()
        // Sources are read concurrently; the union does not depend on which answers first.
        return coroutineScope {
            sources.map { provider -> async(block = RemoteSyncManagerReadSetsClosure2x1x1(block, provider)) }
                .awaitAll()
                .flatten()
                .toSet()
        }
    }

    suspend fun getWatchedEpisodes(): Set<String> = readSets(RemoteSyncManagerGetWatchedEpisodesClosure2())

    suspend fun getWatchedMovies(): Set<Int> = readSets(RemoteSyncManagerGetWatchedMoviesClosure2())

    /**
     * Continue watching of every read source, newest first. When sources hold the same movie or
     * episode, the most recently updated entry is kept, then the one further along.
     */
    suspend fun getContinueWatching(forceRefresh: Boolean = false): List<ContinueWatchingItem> {
        val sources = readSources()
        val results = coroutineScope {
            sources.map { provider -> async(block = RemoteSyncManagerGetContinueWatchingClosure2x1x1(provider, forceRefresh)) }
                .awaitAll()
        }
        // Each source answers with a Result; failures are logged here and count as empty lists
        // below.
        results.forEach { result -> result.exceptionOrNull()?.let { AppLogger.w(TAG, "continue watching read failed", it) } }
        val latestFirst = RemoteSyncManagerGetContinueWatchingInvokeSuspendLambdaInlinedThenByClosure2x3x2(
            RemoteSyncManagerGetContinueWatchingInvokeSuspendLambdaInlinedThenByClosure2x3x1(
                RemoteSyncManagerGetContinueWatchingInvokeSuspendLambdaInlinedCompareByClosure2x3x1()
            )
        )
        // Grouping on type, id, season and episode keeps a show's episodes apart while merging the
        // same episode across services; a movie's key carries null for both, as
        // MOVIE:550:null:null.
        return results.flatMap { it.getOrDefault(emptyList()) }
            .groupBy { "${it.mediaType}:${it.id}:${it.season}:${it.episode}" }
            .map { (_, items) -> items.maxWith(latestFirst) }
            .sortedWith(RemoteSyncManagerGetContinueWatchingInvokeSuspendInlinedSortedByDescendingClosure2x1())
    }

    /** The read sources' watchlists, each title once, in the order the first source lists it. */
    suspend fun getWatchlist(): WatchlistResult {
        val sources = readSources()
        val results = coroutineScope {
            // Sources that read nothing or report failure are dropped before merging.
            sources.map { provider -> async(block = RemoteSyncManagerGetWatchlistResultsClosure2x1x1(provider)) }
                .awaitAll()
                .filterNotNull()
                .filter { it.success }
        }
        // No successful source gives connected false with null items, unlike a readable but empty
        // watchlist.
        if (results.isEmpty()) return WatchlistResult(connected = false, items = null)
        // distinctBy keeps the first copy, so the order follows the provider list and then each
        // source's own order.
        val items = results.flatMap { it.items }.distinctBy { it.mediaType to it.id }
        return WatchlistResult(connected = true, items = items)
    }

    private companion object {
        const val TAG = "RemoteSyncManager"
    }
}
