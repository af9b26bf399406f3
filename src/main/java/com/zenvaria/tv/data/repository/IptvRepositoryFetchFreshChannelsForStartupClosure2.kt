/*
 * Fetches startup channels from Stalker portals and every active playlist at once, as async jobs
 * in the caller's scope. The playlist results are flattened into one list in the order of
 * activeLists. The two parts of the Stalker result become the last two fields of the Triple.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.IptvChannel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Starts the Stalker fetch and every active playlist fetch before any of them
 * is awaited. Failed playlists are skipped so they cannot hide channels from
 * other active sources.
 */
internal class IptvRepositoryFetchFreshChannelsForStartupClosure2(
    private val stalkerPortals: List<StalkerPortalEntry>,
    private val activeLists: List<IptvPlaylistEntry>,
    private val repository: IptvRepository
) : suspend (CoroutineScope) -> Triple<List<IptvChannel>, Map<String, List<IptvChannel>>, List<String>> {

    override suspend fun invoke(
        scope: CoroutineScope
    ): Triple<List<IptvChannel>, Map<String, List<IptvChannel>>, List<String>> {
        // With no portals, no Stalker job starts, and an empty pair fills in at the end.
        val stalkerDeferred = if (stalkerPortals.isNotEmpty()) {
            scope.async { repository.loadStalkerChannels(stalkerPortals) }
        } else {
            null
        }
        val playlistDeferreds = activeLists.map { entry ->
            scope.async {
                try {
                    // Each channel id is prefixed with its playlist's id, so channel "5" in entry
                    // "a" becomes "a:5".
                    repository.fetchChannelsForPlaylistWithRetries(entry) { }
                        .map { channel -> channel.copy(id = "${entry.id}:${channel.id}") }
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (error: Throwable) {
                    System.err.println("IptvRepository: startup prefetch skipped failed playlist ${entry.id}: ${error.message}")
                    emptyList()
                }
            }
        }

        // All jobs are already running, so waiting on the playlists first does not delay the
        // Stalker load.
        val playlistChannels = playlistDeferreds.awaitAll().flatten()
        val stalker = stalkerDeferred?.await() ?: Pair(emptyMap(), emptyList())
        return Triple(playlistChannels, stalker.first, stalker.second)
    }
}
