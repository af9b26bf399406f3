/*
 * Fills in missing continue-watching details for one item from TMDB, and runs as a suspend
 * function that receives a coroutine scope. It first checks for a missing duration, episode data,
 * overview or absolute backdrop URL, and returns the item untouched if nothing is missing. TV
 * items fetch show details and, when needed, season details through a cache shared across items,
 * so concurrent items reuse one pending result per show and season. Movies fetch movie details.
 * Fetched values are merged into a copy of the item, and any failure falls back to the original
 * item.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbSeasonDetails
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.Constants
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

internal class TraktRepositoryEnrichLocalContinueWatchingItemClosure2(
    private val item: ContinueWatchingItem,
    private val repository: TraktRepository,
    private val seasonCache: ConcurrentHashMap<Pair<Int, Int?>, Deferred<TmdbSeasonDetails?>>
) : suspend (CoroutineScope) -> ContinueWatchingItem {

    override suspend fun invoke(scope: CoroutineScope): ContinueWatchingItem {
        return try {
            // A negative id is passed back unchanged, with no network call.
            if (item.id < 0) return item
            val needsDuration = item.durationSeconds <= 0L
            val needsEpisodeMetadata = item.mediaType == MediaType.TV && (
                item.totalEpisodes <= 0 ||
                    ((item.season != null && item.episode != null) && item.episodeStillPath.isNullOrBlank())
                )
            // A relative backdrop such as "/abc.jpg" counts as missing because it does not start
            // with "http", so it triggers enrichment even when everything else is present.
            val needsRichMetadata = needsDuration || needsEpisodeMetadata || item.overview.isEmpty() || item.backdropPath.isNullOrBlank() || !item.backdropPath.startsWith("http")
            if (!needsRichMetadata) return item

            val apiKey = Constants.TMDB_API_KEY
            if (item.mediaType == MediaType.TV) {
                // A failed show lookup only leaves tv null; the merge below then keeps the item's
                // own values.
                val tv = try {
                    repository.tmdbApi.getTvDetails(item.id, apiKey)
                } catch (e: Exception) {
                    AppLogger.e("TraktRepository", "Silently returning null", e)
                    null
                }
                // Season data is loaded only when both season and episode are known and either the
                // title is absent or episode metadata is needed.
                val episodeDetails = if (item.season != null && item.episode != null && (item.episodeTitle.isNullOrEmpty() || needsEpisodeMetadata)) {
                    try {
                        // One season request per show and season is shared between concurrent items.
                        val cacheKey = Pair(item.id, item.season)
                        val pending = CompletableDeferred<TmdbSeasonDetails?>()
                        // putIfAbsent is atomic, so only the first item for a given show and
                        // season launches the loader with its own pending deferred. Later items
                        // get the existing deferred, and all of them await the same one.
                        val existing = seasonCache.putIfAbsent(cacheKey, pending)
                        val deferred = if (existing != null) {
                            existing
                        } else {
                            scope.launch(
                                block = TraktRepositoryEnrichLocalContinueWatchingItemSeasonDetailsDeferredSeasonClosure2x1(
                                    repository,
                                    item,
                                    apiKey,
                                    pending
                                )
                            )
                            pending
                        }
                        deferred.await()
                    } catch (e: Exception) {
                        AppLogger.e("TraktRepository", "Silently returning null", e)
                        null
                    }
                } else {
                    null
                }
                // Picks the episode whose number matches the item's episode; it stays null if the
                // season data or the match is absent.
                val episodeMeta = item.episode?.let { targetEpisode ->
                    episodeDetails?.episodes?.firstOrNull { it.episodeNumber == targetEpisode }
                }

                val backdropFull = tv?.backdropPath?.let { "https://image.tmdb.org/t/p/original$it" }
                val posterFull = tv?.posterPath?.let { "https://image.tmdb.org/t/p/w780$it" }
                val stillFull = episodeMeta?.stillPath?.let { "https://image.tmdb.org/t/p/w1280$it" }
                // An existing positive total is kept; otherwise the estimate is used, and 0 when
                // no estimate can be made.
                val inferredTotalEpisodes = if (item.totalEpisodes > 0) {
                    item.totalEpisodes
                } else {
                    estimateAiredEpisodeCount(tv?.seasons.orEmpty(), item.season, episodeDetails?.episodes) ?: 0
                }
                // The estimate is clamped to a known total: an estimate of 12 against a total of
                // 10 gives 10.
                val inferredWatchedEpisodes = if (item.watchedEpisodes > 0) {
                    item.watchedEpisodes
                } else {
                    estimateWatchedEpisodesBeforeCurrent(tv?.seasons.orEmpty(), item.season, item.episode)
                        ?.let { estimate ->
                            if (inferredTotalEpisodes > 0) minOf(estimate, inferredTotalEpisodes) else estimate
                        }
                }
                // Prefers the episode's own runtime, then the first entry of the show's episode
                // run times.
                val runtimeMinutes = episodeMeta?.runtime ?: tv?.episodeRunTime?.firstOrNull()
                // Fetched values override the item's, except the episode title, where the item's
                // own wins. The duration in seconds never shrinks because of maxOf. A vote average
                // of 7.456 becomes "7.5" under Locale.US.
                item.copy(
                    backdropPath = backdropFull ?: item.backdropPath,
                    episodeStillPath = stillFull ?: item.episodeStillPath,
                    posterPath = posterFull ?: item.posterPath,
                    year = tv?.firstAirDate?.take(4) ?: item.year,
                    overview = tv?.overview ?: item.overview,
                    episodeTitle = item.episodeTitle ?: episodeMeta?.name,
                    tmdbRating = tv?.voteAverage?.let { String.format(Locale.US, "%.1f", it) } ?: item.tmdbRating ?: "",
                    duration = runtimeMinutes?.let { "${it}m" } ?: item.duration,
                    durationSeconds = maxOf(
                        item.durationSeconds,
                        repository.runtimeMinutesToSeconds(runtimeMinutes)
                    ),
                    totalEpisodes = inferredTotalEpisodes,
                    watchedEpisodes = inferredWatchedEpisodes ?: item.watchedEpisodes
                )
            } else {
                // Movies skip season handling; a failed lookup leaves movie null so every field
                // keeps its prior value.
                val movie = try {
                    repository.tmdbApi.getMovieDetails(item.id, apiKey)
                } catch (e: Exception) {
                    AppLogger.e("TraktRepository", "Silently returning null", e)
                    null
                }
                val backdropFull = movie?.backdropPath?.let { "https://image.tmdb.org/t/p/original$it" }
                val posterFull = movie?.posterPath?.let { "https://image.tmdb.org/t/p/w780$it" }
                item.copy(
                    backdropPath = backdropFull ?: item.backdropPath,
                    posterPath = posterFull ?: item.posterPath,
                    year = movie?.releaseDate?.take(4) ?: item.year,
                    overview = movie?.overview ?: item.overview,
                    tmdbRating = movie?.voteAverage?.let { String.format(Locale.US, "%.1f", it) } ?: item.tmdbRating ?: "",
                    duration = movie?.runtime?.let { repository.formatRuntime(it) } ?: item.duration,
                    durationSeconds = maxOf(
                        item.durationSeconds,
                        repository.runtimeMinutesToSeconds(movie?.runtime)
                    )
                )
            }
        } catch (e: Exception) {
            // Any failure not caught above yields the original item, so enrichment never drops an
            // entry.
            item
        }
    }
}
