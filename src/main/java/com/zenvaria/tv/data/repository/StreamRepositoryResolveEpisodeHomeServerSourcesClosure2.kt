/*
 * Resolves one episode's sources from the home-server repository under a clamped timeout. The
 * enabled HOME_SERVER provider IDs, looked up with providerId, are passed as liveProvidersById. A
 * timeout yields an empty list, but exceptions from either call are not caught here.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class StreamRepositoryResolveEpisodeHomeServerSourcesClosure2(
    private val timeoutMs: Long,
    private val repository: StreamRepository,
    private val imdbId: String,
    private val title: String,
    private val season: Int,
    private val episode: Int,
    private val tmdbId: Int?,
    private val tvdbId: Int?,
    private val providerId: String?
) : suspend (CoroutineScope) -> List<StreamSource> {

    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> {
        // The timeout is clamped to 250–20000 ms: 0 becomes 250, 60000 becomes 20000, and 5000
        // stays 5000.
        val safeTimeoutMs = timeoutMs.coerceIn(250L, 20_000L)
        return withTimeoutOrNull(safeTimeoutMs) {
            // The provider lookup is evaluated inside the timeout block, so its time counts toward
            // the same limit.
            repository.homeServerRepository.resolveEpisodeSources(
                imdbId = imdbId,
                title = title,
                season = season,
                episode = episode,
                tmdbId = tmdbId,
                tvdbId = tvdbId,
                liveProvidersById = repository.streamIntegrationRepository.enabledProviderIds(
                    StreamIntegrationType.HOME_SERVER,
                    providerId
                )
            )
        } ?: emptyList()
    }
}
