/*
 * Loads one season's episodes for the details screen and publishes them into the view model's UI
 * state. If an anime season structure is given, episodes come from the anime display mapping;
 * otherwise they come from the repository and are normalized for display. Watched flags are then
 * applied, from Trakt if it has data or from the stored season progress otherwise. The result is
 * dropped if a different season has been requested meanwhile. Playback progress refresh and
 * neighbouring-season prefetch run only after the state is written.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.util.AnimeSeasonStructure
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class DetailsViewModelLoadSeasonClosure(
    private val animeStructure: AnimeSeasonStructure?,
    private val viewModel: DetailsViewModel,
    private val seasonNumber: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            try {
                val rawEpisodes = if (animeStructure != null) {
                    loadAnimeDisplaySeason(currentMediaId, seasonNumber, animeStructure)
                } else {
                    val seasonEpisodes = mediaRepository.getSeasonEpisodes(currentMediaId, seasonNumber)
                    normalizeAnimeEpisodesForDisplay(
                        currentMediaId,
                        seasonNumber,
                        _uiState.value.item,
                        seasonEpisodes
                    )
                }

                // Drops the result if the user switched seasons during the fetch, so a slow older
                // request cannot overwrite the newer season.
                if (seasonLoadRequestedSeason != seasonNumber) {
                    return
                }

                if (rawEpisodes.isEmpty()) {
                    _uiState.value = _uiState.value.copy(
                        isLoadingEpisodes = false,
                        error = context.getString(R.string.details_no_episodes_season, seasonNumber),
                        errorToastType = ToastType.ERROR
                    )
                    return
                }

                // A Trakt failure becomes an empty set, which sends the code down the
                // season-progress fallback below.
                val watchedEpisodeKeys = try {
                    traktRepository.getWatchedEpisodesForShow(currentMediaId)
                } catch (_: Throwable) { emptySet<String>() }

                val episodes = if (watchedEpisodeKeys.isNotEmpty()) {
                    rawEpisodes.map { episode ->
                        val key = "show_tmdb:$currentMediaId:${episode.tmdbSeasonNumber}:${episode.tmdbEpisodeNumber}"
                        if (watchedEpisodeKeys.contains(key)) episode.copy(isWatched = true) else episode
                    }
                } else {
                    // Without Trakt data, a fully watched season marks every episode as watched
                    val progress = _uiState.value.seasonProgress[seasonNumber]
                    // With progress (10, 10) every episode is marked watched, (9, 10) leaves them
                    // unchanged, and (0, 0) is skipped by the second > 0 check.
                    if (progress != null && progress.second > 0 && progress.first >= progress.second) {
                        rawEpisodes.map { it.copy(isWatched = true) }
                    } else {
                        rawEpisodes
                    }
                }

                // Checked again because the Trakt call suspends and the requested season may have
                // changed during it.
                if (seasonLoadRequestedSeason != seasonNumber) {
                    return
                }

                _uiState.value = _uiState.value.copy(
                    episodes = episodes,
                    selectedSeason = seasonNumber,
                    isLoadingEpisodes = false
                )
                // Runs after the state write so that the refresh and prefetch see the newly
                // selected season.
                refreshEpisodePlaybackProgress(episodes = episodes)
                prefetchAdjacentSeasons(currentMediaId, seasonNumber, _uiState.value.totalSeasons)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoadingEpisodes = false,
                    error = context.getString(R.string.details_failed_load_season, seasonNumber),
                    errorToastType = ToastType.ERROR
                )
            }
        }
    }
}
