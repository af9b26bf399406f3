/*
 * Resolves movie sources from the home-server integration: it fetches the enabled home-server
 * provider ids, narrowed by providerId, and passes them to the home-server repository.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class StreamRepositoryResolveMovieHomeServerSourcesClosure2(
    private val timeoutMs: Long,
    private val repository: StreamRepository,
    private val imdbId: String?,
    private val title: String,
    private val year: Int?,
    private val tmdbId: Int?,
    private val providerId: String?
) : suspend (CoroutineScope) -> List<StreamSource> {

    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> =
        withTimeoutOrNull(timeoutMs.coerceIn(250L, 20_000L)) {
            val sections = repository.streamIntegrationRepository.enabledProviderIds(
                StreamIntegrationType.HOME_SERVER,
                providerId
            )
            repository.homeServerRepository.resolveMovieSources(imdbId, title, year, tmdbId, sections)
        }.orEmpty()
}
