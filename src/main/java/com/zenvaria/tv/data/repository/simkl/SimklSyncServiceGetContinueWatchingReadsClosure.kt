/*
 * Resolves every continue-watching candidate in a snapshot concurrently by launching one async job
 * per item in the caller's scope, with each job gated by the service's episodeLookups semaphore.
 * Non-TV items get a runtime filled in when it is missing. TV items are checked with
 * validateNextEpisode against the snapshot's watched data, and the snapshot's up-next map is tried
 * next. Every outcome is wrapped in a Result, so one failing lookup does not throw out of the
 * batch.
 */
package com.zenvaria.tv.data.repository.simkl

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ContinueWatchingItem
import com.zenvaria.tv.util.Constants
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.withPermit

internal class SimklSyncServiceGetContinueWatchingReadsClosure(
    private val snapshot: SimklSyncService.ContinueWatchingSnapshot,
    private val service: SimklSyncService,
) : suspend (CoroutineScope) -> List<Result<ContinueWatchingItem?>> {
    override suspend fun invoke(scope: CoroutineScope): List<Result<ContinueWatchingItem?>> {
        return snapshot.items.map { candidate ->
            scope.async {
                try {
                    val resolved = if (candidate.mediaType != MediaType.TV) {
                        service.episodeLookups.withPermit {
                            // Up-next entries and items with a positive duration are returned
                            // unchanged, which skips the TMDB request.
                            if (candidate.isUpNext || candidate.durationSeconds > 0L) return@withPermit candidate
                            // Movies without a known duration take their runtime (minutes) from TMDB.
                            val runtime = service.optionalPlaybackRuntime {
                                service.tmdbApi.getMovieDetails(candidate.id, Constants.TMDB_API_KEY)
                                    .runtime ?: 0
                            }
                            // The runtime is converted from minutes to seconds, so 95 minutes
                            // becomes 5700.
                            service.withPlaybackRuntime(candidate, runtime.toLong() * 60L)
                        }
                    } else {
                        // Shows fall back to the stored up-next entry when the item itself is not valid.
                        service.episodeLookups.withPermit {
                            service.validateNextEpisode(candidate, snapshot.watched)
                                ?: candidate
                                    .takeUnless { it.isUpNext }
                                    ?.let { snapshot.upNext[it.mediaType to it.id] }
                                    ?.let { service.validateNextEpisode(it, snapshot.watched) }
                        }
                    }
                    Result.success(resolved)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the coroutine actually stops instead of being
                    // recorded as a failed Result.
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
        }.map { it.await() }
    }
}
