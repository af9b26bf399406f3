/*
 * Starts an IPTV episode VOD resolution for one season and episode ahead of need, passing along
 * the optional IMDb and TMDB ids and the original title. A blank title returns at once without
 * calling the IPTV repository.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

/**
 * Warms the IPTV episode VOD lookup. Failures other than cancellation are only logged.
 */
internal class StreamRepositoryPrefetchEpisodeVodClosure2(
    private val title: String,
    private val repository: StreamRepository,
    private val season: Int,
    private val episode: Int,
    private val imdbId: String?,
    private val tmdbId: Int?,
    private val originalTitle: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (title.isBlank()) return
        try {
            repository.iptvRepository.prefetchEpisodeVodResolution(title, season, episode, imdbId, tmdbId, originalTitle)
        } catch (e: Exception) {
            // Rethrown so coroutine cancellation still stops the caller instead of being logged as
            // an error.
            if (e is CancellationException) throw e
            AppLogger.recordException(e, mapOf(
                "error_area" to "StreamRepository",
                "action" to "prefetchEpisodeVod"
            ))
        }
    }
}
