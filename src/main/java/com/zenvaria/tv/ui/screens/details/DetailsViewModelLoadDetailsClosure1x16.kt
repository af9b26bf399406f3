/*
 * Builds the episode list for a show's details screen once its episodes arrive. Each episode is
 * marked watched from the Trakt watched set; if that set is empty, the marks come from the resume
 * or requested position, or else from the first season's progress. It then picks the episode to
 * focus, fetches playback progress and writes everything, plus a reset play target, into the state
 * for the request. initialLoadComplete is set on both the early return and the normal end.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class DetailsViewModelLoadDetailsClosure1x16(
    private val initialSeason: Int?,
    private val initialEpisode: Int?,
    private val viewModel: DetailsViewModel,
    private val mediaId: Int,
    private val episodesDeferred: Deferred<List<Episode>>?,
    private val resumeDeferred: Deferred<ResumeInfo?>,
    private val hasExplicitEpisodeTarget: Boolean,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null deferred, a failed await or an empty list ends the load here without touching the
        // episodes in state.
        val episodes = runCatching { episodesDeferred?.await() }.getOrNull()
        if (episodes.isNullOrEmpty()) {
            viewModel.initialLoadComplete = true
            return
        }

        val resumeInfo = runCatching { resumeDeferred.await() }.getOrNull()
        // A season or episode passed by the caller wins over the resume info, field by field.
        val resolvedSeason = initialSeason ?: resumeInfo?.season
        val resolvedEpisode = initialEpisode ?: resumeInfo?.episode

        // A failed lookup counts as no watched episodes, which sends control to the fallback rules
        // below.
        val watchedOnly = runCatching { viewModel.traktRepository.getWatchedEpisodesForShow(mediaId) }
            .getOrDefault(emptySet())
        val episodesWithWatched = if (watchedOnly.isNotEmpty()) {
            episodes.map { ep ->
                if ("show_tmdb:$mediaId:${ep.seasonNumber}:${ep.episodeNumber}" in watchedOnly) {
                    ep.copy(isWatched = true)
                } else {
                    ep
                }
            }
        } else if (resolvedSeason == null) {
            val firstSeason = episodes.firstOrNull()?.seasonNumber
            val seasonProgress = firstSeason?.let { viewModel._uiState.value.seasonProgress[it] }
            // Only the first listed season's progress pair is checked, yet a match marks every
            // episode watched: (10, 10) marks all, (3, 10) or (0, 0) marks none.
            if (seasonProgress != null && seasonProgress.second > 0 && seasonProgress.first >= seasonProgress.second) {
                episodes.map { ep -> ep.copy(isWatched = true) }
            } else {
                episodes
            }
        } else {
            episodes.map { ep ->
                when {
                    // With resolvedSeason 2 and resolvedEpisode 4, season 1 is all watched, S2E1
                    // to S2E3 are watched and S2E4 onward are not; a null episode counts as 1, so
                    // nothing in that season is watched.
                    ep.seasonNumber < resolvedSeason -> ep.copy(isWatched = true)
                    ep.seasonNumber == resolvedSeason -> ep.copy(
                        isWatched = ep.episodeNumber < (resolvedEpisode ?: 1)
                    )
                    else -> ep
                }
            }
        }

        // An explicit return position is looked up only when both the initial season and the
        // initial episode are given.
        val returnIndex = detailEpisodeReturnIndex(
            episodesWithWatched,
            if (initialSeason != null && initialEpisode != null) {
                EpisodeIdentity.canonical(initialSeason, initialEpisode)
            } else {
                null
            }
        )

        val firstUnwatched = episodesWithWatched.firstOrNull { !it.isWatched }
        // Priority runs from the explicit return position, then the first unwatched episode, then
        // the top of the list.
        val startIndex = when {
            returnIndex != null -> returnIndex
            firstUnwatched != null -> episodesWithWatched.indexOf(firstUnwatched).coerceAtLeast(0)
            else -> 0
        }

        val hasAnyWatched = episodesWithWatched.any { it.isWatched }
        val episodeProgressMap = viewModel.fetchEpisodePlaybackProgress(mediaId, episodesWithWatched)
        viewModel.updateLoadDetailsState(requestMediaId, requestMediaType) { state ->
            // The play target only moves when no episode was requested explicitly and the label is still the default one
            val resetPlayTarget = !hasExplicitEpisodeTarget && (
                state.playLabel.isNullOrBlank() ||
                    state.playLabel == viewModel.context.getString(R.string.play_start_s1e1)
                )
            state.copy(
                episodes = episodesWithWatched,
                episodeProgress = episodeProgressMap,
                currentEpisodeIndex = startIndex,
                playSeason = if (resetPlayTarget) {
                    // When every episode is watched, firstUnwatched is null and the target wraps
                    // back to S1E1.
                    firstUnwatched?.seasonNumber ?: if (hasAnyWatched) 1 else state.playSeason
                } else {
                    state.playSeason
                },
                playEpisode = if (resetPlayTarget) {
                    firstUnwatched?.episodeNumber ?: if (hasAnyWatched) 1 else state.playEpisode
                } else {
                    state.playEpisode
                },
                playLabel = if (resetPlayTarget) {
                    // The continue label needs both watched history and a remaining episode; a
                    // fresh or fully watched show gets the start label.
                    if (hasAnyWatched && firstUnwatched != null) {
                        viewModel.context.getString(
                            R.string.continue_season_episode,
                            firstUnwatched.seasonNumber,
                            firstUnwatched.episodeNumber
                        )
                    } else {
                        viewModel.context.getString(R.string.play_start_s1e1)
                    }
                } else {
                    state.playLabel
                }
            )
        }
        viewModel.initialLoadComplete = true
    }
}
