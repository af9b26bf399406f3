/*
 * Resolves the missing ID of one candidate while holding a permit of the given semaphore, so
 * concurrent resolutions are bounded by its permits. Any result is stored in
 * service.resolvedExternalIds under the resolution key of the candidate.
 */
package com.zenvaria.tv.data.repository.simkl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal class SimklSyncServiceResolveMissingTmdbIdsClosure2x1x1(
    private val permits: Semaphore,
    private val service: SimklSyncService,
    private val candidate: SimklSyncService.TmdbResolutionCandidate
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        permits.withPermit {
            val resolutionKey = service.resolutionKey(
                candidate.ids,
                candidate.mediaType,
                candidate.title,
                candidate.year
            ) ?: return@withPermit
            // A null result leaves the map unchanged.
            service.resolveCandidate(candidate)?.let { resolvedId ->
                service.resolvedExternalIds[resolutionKey] = resolvedId
            }
        }
    }
}
