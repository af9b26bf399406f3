package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AnimeSeasonStructure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Load season progress (anime-structure–aware) and the resume point, derive
 * the active season/episode, estimate per-season watched counts when none are
 * reported, and publish the resulting season count and season progress.
 */
internal class DetailsViewModelLoadDetailsClosure1x18(
    private val model: DetailsViewModel,
    private val initialSeason: Int?,
    private val initialEpisode: Int?,
    private val mediaType: MediaType,
    private val baseState: DetailsUiState,
    private val seasonProgressDeferred: Deferred<SeasonProgressResult?>?,
    private val mediaId: Int,
    private val resumeDeferred: Deferred<ResumeInfo?>,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With an anime season structure the progress is fetched afresh;
        // otherwise the preloaded deferred is used when there is one.
        val animeStructure: AnimeSeasonStructure? = model.animeSeasonStructure
        // A failed fetch or await yields null, which becomes an empty progress map below.
        val seasonProgressResult = if (animeStructure != null) {
            runCatching { model.fetchSeasonProgress(mediaId) }.getOrNull()
        } else {
            seasonProgressDeferred?.let { runCatching { it.await() }.getOrNull() }
        }

        // Progress values are (watched, total) pairs keyed by season number.
        val seasonsWithProgress = seasonProgressResult?.progress ?: emptyMap()

        // A failed resume lookup is treated as no resume point.
        val continueWatching = runCatching { resumeDeferred.await() }.getOrNull()

        // Initialize selected season/episode based on continue watching or provided params
        val initialSeasonValue = initialSeason ?: continueWatching?.season
        val initialEpisodeValue = initialEpisode ?: continueWatching?.episode

        // When no season reports any watched episode, estimate the watched
        // counts from the selected season/episode: earlier seasons count as
        // fully watched, the selected one up to the episode before, later ones
        // as unwatched.
        val seasonsWithEstimatedProgress =
            if (seasonsWithProgress.values.all { it.first <= 0 } &&
                initialSeasonValue != null
            ) {
                // No known episode counts as episode 1, so the selected season gets zero watched.
                val ep = initialEpisodeValue ?: 1
                seasonsWithProgress.mapValues { (sNum, sp) ->
                    val watchedCount = when {
                        // Earlier seasons count as fully watched, using the season total.
                        sNum < initialSeasonValue -> sp.second
                        // Episode 3 of the selected season gives 2 watched; the count is clamped
                        // to 0..total, so episode 1 or a too-large episode stays in range.
                        sNum == initialSeasonValue -> (ep - 1).coerceIn(0, sp.second)
                        else -> 0
                    }
                    sp.copy(first = watchedCount)
                }
            } else {
                seasonsWithProgress
            }

        val animeMaxPlayedSeason = when (mediaType) {
            // For TV the count is at least 1 and covers the highest season key, e.g. totalSeasons
            // 2 with progress for season 4 gives 4.
            MediaType.TV -> maxOf(
                baseState.totalSeasons,
                seasonsWithEstimatedProgress.keys.maxOrNull() ?: 0,
                1
            )
            else -> baseState.totalSeasons
        }

        model.updateState(
            requestMediaId,
            requestMediaType
        ) {
            // Leave the state alone if an anime structure appeared after this
            // load started without one.
            if (animeStructure == null && model.animeSeasonStructure != null) {
                // Returning the state unchanged keeps the structure-based values from being
                // replaced by ones computed without it.
                it
            } else {
                it.copy(
                    totalSeasons = animeMaxPlayedSeason,
                    seasonProgress = seasonsWithEstimatedProgress
                )
            }
        }
    }
}
