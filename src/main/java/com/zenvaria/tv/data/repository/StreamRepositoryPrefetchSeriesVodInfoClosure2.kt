/*
 * Requests IPTV series info for a show ahead of need, handing the title, original title and
 * optional IMDb and TMDB ids to the IPTV repository, and does nothing when the title is blank.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

/**
 * Warms the IPTV series info for a show. Failures other than cancellation are only logged.
 */
internal class StreamRepositoryPrefetchSeriesVodInfoClosure2(
    private val title: String,
    private val repository: StreamRepository,
    private val imdbId: String?,
    private val tmdbId: Int?,
    private val originalTitle: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (title.isBlank()) return
        try {
            repository.iptvRepository.prefetchSeriesInfoForShow(title, imdbId, tmdbId, originalTitle)
        } catch (e: Exception) {
            // Rethrown so cancellation still propagates; only other exceptions are logged and
            // swallowed.
            if (e is CancellationException) throw e
            AppLogger.recordException(e, mapOf(
                "error_area" to "StreamRepository",
                "action" to "prefetchSeriesVodInfo"
            ))
        }
    }
}
