/*
 * Fetches Telegram sources for a movie or an episode through the repository's
 * telegramSourceResolver, choosing the call arguments by media type. Any error other than
 * cancellation is logged and becomes an empty list.
 */
package com.zenvaria.tv.data.repository

import android.util.Log
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

internal class StreamRepositoryResolveTelegramStreamsClosure2x1(
    private val mediaType: MediaType,
    private val repository: StreamRepository,
    private val title: String,
    private val year: Int?,
    private val imdbId: String?,
    private val season: Int?,
    private val episode: Int?,
) : suspend (CoroutineScope) -> List<StreamSource> {

    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> {
        return try {
            when (mediaType) {
                // Movies pass their year; every other media type passes a null year and defaults a
                // missing season or episode to 1, so season null with episode 3 becomes season 1,
                // episode 3. A null imdbId goes through orEmpty.
                MediaType.MOVIE -> repository.telegramSourceResolver.resolve(
                    title = title,
                    year = year,
                    imdbId = imdbId.orEmpty(),
                    isMovie = true,
                )
                else -> repository.telegramSourceResolver.resolve(
                    title = title,
                    year = null,
                    season = season ?: 1,
                    episode = episode ?: 1,
                    imdbId = imdbId.orEmpty(),
                    isMovie = false,
                )
            }
        } catch (error: Exception) {
            // Cancellation is rethrown so that a cancelled coroutine is not turned into an empty
            // result.
            if (error is CancellationException) throw error
            Log.e(repository.TAG, "[StreamFetch] resolveTelegramStreams failed", error)
            emptyList()
        }
    }
}
