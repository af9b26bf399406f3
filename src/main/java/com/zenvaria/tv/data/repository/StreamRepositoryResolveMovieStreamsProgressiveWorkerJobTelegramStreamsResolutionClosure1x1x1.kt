/*
 * Runs a detailed Telegram lookup for a movie as a coroutine body and returns the whole
 * resolution.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.telegram.TelegramResolution
import kotlinx.coroutines.CoroutineScope

internal class StreamRepositoryResolveMovieStreamsProgressiveWorkerJobTelegramStreamsResolutionClosure1x1x1(
    private val repository: StreamRepository,
    private val title: String,
    private val year: Int?,
    private val imdbId: String
) : suspend (CoroutineScope) -> TelegramResolution {

    override suspend fun invoke(scope: CoroutineScope): TelegramResolution {
        // Unlike the progressive worker, this passes no partial-streams callback, and it ignores
        // the given scope.
        return repository.telegramSourceResolver.resolveDetailed(title, year, imdbId = imdbId, isMovie = true)
    }
}
