/*
 * Wraps a single episode lookup through the repository's Telegram source resolver as a suspend
 * closure that ignores the scope it receives.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.telegram.TelegramResolution
import kotlinx.coroutines.CoroutineScope

/**
 * Asks the Telegram source resolver for the detailed resolution of one episode.
 */
internal class StreamRepositoryResolveEpisodeStreamsProgressiveWorkerJobTelegramStreamsResolutionClosure1x1x1(
    private val repository: StreamRepository,
    private val title: String,
    private val season: Int,
    private val episode: Int,
    private val imdbId: String
) : suspend (CoroutineScope) -> TelegramResolution {

    /**
     * The second argument is always null and the last is always false, so only title, season,
     * episode and IMDb id vary per call.
     */
    override suspend fun invoke(scope: CoroutineScope): TelegramResolution =
        repository.telegramSourceResolver.resolveDetailed(
            title,
            null,
            season,
            episode,
            imdbId,
            false
        )
}
