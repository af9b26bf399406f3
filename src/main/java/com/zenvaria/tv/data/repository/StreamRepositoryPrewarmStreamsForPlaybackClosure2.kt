/*
 * Picks up to limit streams that have a non-blank URL and that the repository reports can be
 * prewarmed without side effects, then prewarms them concurrently in the given scope. It returns
 * one Result per candidate, in candidate order.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class StreamRepositoryPrewarmStreamsForPlaybackClosure2(
    private val limit: Int,
    private val streams: List<StreamSource>,
    private val repository: StreamRepository,
    private val allowNetworkWarmup: Boolean
) : suspend (CoroutineScope) -> List<Result<StreamSource>> {
    override suspend fun invoke(scope: CoroutineScope): List<Result<StreamSource>> {
        // A negative limit becomes 0, so the loop adds nothing and an empty list is returned.
        val safeLimit = limit.coerceAtLeast(0)
        val candidates = ArrayList<StreamSource>(safeLimit)
        for (source in streams) {
            if (candidates.size >= safeLimit) break
            if (!source.url.isNullOrBlank() && repository.canPrewarmWithoutSideEffects(source)) {
                candidates.add(source)
            }
        }
        return candidates
            .map { source ->
                scope.async {
                    // Each error is caught and stored as a Result, so one failing stream does not
                    // make awaitAll throw for the others.
                    try {
                        Result.success(
                            repository.prewarmStreamForPlayback(
                                source = source,
                                allowNetworkWarmup = allowNetworkWarmup
                            )
                        )
                    } catch (error: Throwable) {
                        Result.failure(error)
                    }
                }
            }
            .awaitAll()
    }
}
