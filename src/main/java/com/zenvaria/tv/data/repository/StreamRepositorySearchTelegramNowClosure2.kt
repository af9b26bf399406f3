/*
 * Looks up Telegram streams for one title and returns the streams of the detailed result.
 * mediaType picks movie or episode mode, and onFound is passed as the partial-streams callback in
 * both modes.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope

internal class StreamRepositorySearchTelegramNowClosure2(
    private val mediaType: MediaType,
    private val repository: StreamRepository,
    private val title: String,
    private val year: Int?,
    private val imdbId: String?,
    private val onFound: suspend (List<StreamSource>) -> Unit,
    private val season: Int?,
    private val episode: Int?
) : suspend (CoroutineScope) -> List<StreamSource> {
    /**
     * Every mediaType other than MOVIE takes the episode branch below.
     */
    override suspend fun invoke(scope: CoroutineScope): List<StreamSource> = if (mediaType == MediaType.MOVIE) {
        repository.telegramSourceResolver.resolveDetailed(
            title = title,
            year = year,
            imdbId = imdbId,
            isMovie = true,
            onPartialStreams = onFound,
        ).streams
    } else {
        // In episode mode the year is always passed as null, while season and episode go through.
        // Either may itself be null.
        repository.telegramSourceResolver.resolveDetailed(
            title = title,
            year = null,
            season = season,
            episode = episode,
            imdbId = imdbId,
            isMovie = false,
            onPartialStreams = onFound,
        ).streams
    }
}
