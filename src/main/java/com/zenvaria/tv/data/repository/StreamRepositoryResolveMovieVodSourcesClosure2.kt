/*
 * Runs a movie VOD lookup through the IPTV repository under a bounded time budget, then passes
 * whatever it found through the repository's quality regex filters. The provider IDs come from the
 * stream integration repository for the IPTV_VOD type, narrowed by the optional providerId. A
 * failure or a timeout both end up as an empty list, so the filter step always gets a list.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Looks up movie VOD sources within the given timeout (clamped to 500 ms..90 s), then applies the quality regex filters.
 */
internal class StreamRepositoryResolveMovieVodSourcesClosure2(
    private val timeoutMs: Long,
    private val repository: StreamRepository,
    private val title: String,
    private val year: Int?,
    private val imdbId: String?,
    private val tmdbId: Int?,
    private val originalTitle: String?,
    private val providerId: String?,
) : suspend (CoroutineScope) -> List<StreamSource> {

    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> {
        // Clamps the caller's timeout into the allowed range: 100 becomes 500, 120_000 becomes
        // 90_000, and 10_000 stays as it is.
        val budget = timeoutMs.coerceIn(500L, 90_000L)
        val raw = withTimeoutOrNull(budget) {
            try {
                repository.iptvRepository.findMovieVodSources(
                    title = title,
                    year = year,
                    imdbId = imdbId,
                    tmdbId = tmdbId,
                    includeVodSources = true,
                    originalTitle = originalTitle,
                    sourceProviderIds = repository.streamIntegrationRepository.enabledProviderIds(
                        StreamIntegrationType.IPTV_VOD,
                        providerId,
                    ),
                )
            } catch (e: Throwable) {
                // The error is printed and recorded with area and phase tags, then replaced by an
                // empty list so the caller does not see an exception.
                System.err.println("[VOD] resolveMovieVodSources failed: ${e.message}")
                AppLogger.recordException(
                    e,
                    mapOf(
                        "error_area" to "StreamRepository",
                        "source_phase" to "movie_vod_resolution",
                    ),
                )
                emptyList()
            }
        }.orEmpty()
        // A timeout makes withTimeoutOrNull return null, and orEmpty turns that into an empty list
        // before filtering.
        return repository.applyQualityRegexFilters(raw)
    }
}
