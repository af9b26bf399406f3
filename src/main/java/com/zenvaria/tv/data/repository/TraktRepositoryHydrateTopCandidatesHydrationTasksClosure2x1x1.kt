/*
 * Fills in artwork, overview, rating and runtime for one continue-watching candidate from TMDB,
 * choosing the movie or TV details call by media type. Duration values already on the item take
 * priority over TMDB's. Any non-cancellation error is printed and the unchanged item is returned,
 * so a failed hydration still yields an item.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.Constants
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class TraktRepositoryHydrateTopCandidatesHydrationTasksClosure2x1x1(
    private val candidate: ContinueWatchingCandidate,
    private val repository: TraktRepository
) : suspend (CoroutineScope) -> ContinueWatchingItem {
    override suspend fun invoke(scope: CoroutineScope): ContinueWatchingItem {
        val item = candidate.item
        return try {
            if (item.mediaType == MediaType.MOVIE) {
                val details = repository.tmdbApi.getMovieDetails(item.id, Constants.TMDB_API_KEY)
                // Image paths become full TMDB URLs at two sizes, and a null path stays null. The
                // rating is formatted with one decimal in Locale.US so the separator is a dot,
                // e.g. 7.66 gives "7.7".
                item.copy(
                    backdropPath = details.backdropPath?.let { "https://image.tmdb.org/t/p/original$it" },
                    posterPath = details.posterPath?.let { "https://image.tmdb.org/t/p/w780$it" },
                    overview = details.overview.orEmpty(),
                    tmdbRating = String.format(Locale.US, "%.1f", details.voteAverage),
                    duration = item.duration.ifBlank {
                        // Only a blank duration is replaced; a null TMDB runtime leaves it empty.
                        details.runtime?.let { repository.formatRuntime(it) }.orEmpty()
                    },
                    durationSeconds = if (item.durationSeconds > 0L) {
                        item.durationSeconds
                    } else {
                        repository.runtimeMinutesToSeconds(details.runtime)
                    }
                )
            } else {
                val details = repository.tmdbApi.getTvDetails(item.id, Constants.TMDB_API_KEY)
                // TV duration text prefers the item's own seconds as whole minutes, e.g. 2700
                // gives "45m", then the first TMDB episode runtime, then the existing string.
                val detailsDuration = item.durationSeconds.takeIf { it > 0L }?.let { "${it / 60}m" }
                    ?: details.episodeRunTime.firstOrNull()?.let { "${it}m" }
                    ?: item.duration
                item.copy(
                    backdropPath = details.backdropPath?.let { "https://image.tmdb.org/t/p/original$it" },
                    posterPath = details.posterPath?.let { "https://image.tmdb.org/t/p/w780$it" },
                    overview = details.overview.orEmpty(),
                    tmdbRating = String.format(Locale.US, "%.1f", details.voteAverage),
                    duration = detailsDuration,
                    durationSeconds = if (item.durationSeconds > 0L) {
                        item.durationSeconds
                    } else {
                        // An empty episodeRunTime list passes null here.
                        repository.runtimeMinutesToSeconds(details.episodeRunTime.firstOrNull())
                    },
                    totalEpisodes = item.totalEpisodes,
                    watchedEpisodes = item.watchedEpisodes
                )
            }
        } catch (e: Exception) {
            // Rethrown so that cancelling the scope still stops this task.
            if (e is CancellationException) throw e
            System.err.println("TraktRepo:getCW: TMDB hydration failed for ${candidate.item.title}: ${e.message}")
            candidate.item
        }
    }
}
