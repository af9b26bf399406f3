/*
 * Resolves IPTV video-on-demand sources for one episode within a clamped time budget. The
 * repository's IPTV lookup gets the onPartial callback from withPartialVodResults and the provider
 * ids enabled for IPTV VOD under the given provider. The list that withPartialVodResults returns
 * then goes through the repository's quality regex filters. Failures other than cancellation are
 * printed and recorded before being rethrown.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class StreamRepositoryResolveEpisodeVodSourcesClosure2(
    private val timeoutMs: Long,
    private val repository: StreamRepository,
    private val title: String,
    private val season: Int,
    private val episode: Int,
    private val imdbId: String?,
    private val tmdbId: Int?,
    private val originalTitle: String?,
    private val providerId: String?
) : suspend (CoroutineScope) -> List<StreamSource> {

    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> {
        // The timeout is clamped to between 500 and 90,000 ms, so 0 becomes 500 and 120,000
        // becomes 90,000.
        val budgetMs = timeoutMs.coerceIn(500L, 90_000L)
        val scoped = withPartialVodResults(budgetMs) { onPartial ->
            try {
                // The true argument is a fixed flag, and the enabled provider ids are looked up
                // anew on each invocation.
                repository.iptvRepository.findEpisodeVodSources(
                    title,
                    season,
                    episode,
                    imdbId,
                    tmdbId,
                    true,
                    originalTitle,
                    onPartial,
                    repository.streamIntegrationRepository.enabledProviderIds(
                        StreamIntegrationType.IPTV_VOD,
                        providerId
                    )
                )
            } catch (t: Throwable) {
                // Cancellation propagates silently; every other failure is logged before rethrowing.
                if (t !is CancellationException) {
                    System.err.println("[VOD] resolveEpisodeVodSources failed: ${t.message}")
                    // Only whether season and episode are positive is recorded, not their values.
                    AppLogger.recordException(
                        t,
                        mapOf(
                            "error_area" to "StreamRepository",
                            "source_phase" to "episode_vod_resolution",
                            "season_set" to (season > 0).toString(),
                            "episode_set" to (episode > 0).toString()
                        )
                    )
                }
                // Rethrowing leaves the failure to withPartialVodResults and its caller instead of
                // turning it into an empty result.
                throw t
            }
        }
        return repository.applyQualityRegexFilters(scoped)
    }
}
