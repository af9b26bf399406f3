/*
 * Chooses the first play target for a details request once the resume lookup has finished, then
 * writes it into the UI state by passing the request's media id and type to updateState. There are
 * three exits in priority order: an explicitly requested TV episode, a resume position, or the
 * season progress result. The season progress is awaited only on the last exit. Whatever branch
 * runs, the companion helpers convert TMDB season and episode numbers to display numbers through
 * animeSeasonStructure when it yields an identity, and they set playTargetReady to true.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Picks the initial play target after the resume lookup (and, if needed, the season progress lookup)
 * has finished, and publishes it to the UI state of the current request.
 */
internal class DetailsViewModelLoadDetailsClosure1x19(
    private val initialSeason: Int?,
    private val initialEpisode: Int?,
    private val mediaType: MediaType,
    private val viewModel: DetailsViewModel,
    private val resumeDeferred: Deferred<ResumeInfo?>,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType,
    private val seasonProgressDeferred: Deferred<SeasonProgressResult?>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A failed await becomes null here, so the code carries on as if there were no resume
        // position.
        val resume = runCatching { resumeDeferred.await() }.getOrNull()
        // A requested episode wins over any resume position, but only for TV and only when both
        // numbers are present. The season progress deferred is never awaited on this path.
        if (initialSeason != null && initialEpisode != null && mediaType == MediaType.TV) {
            // Only keep the resume position when it belongs to the requested episode
            val matchingResume =
                if (resume != null && resume.season == initialSeason && resume.episode == initialEpisode) resume else null
            viewModel.updateState(requestMediaId, requestMediaType) { state ->
                applyInitialEpisode(viewModel, initialSeason, initialEpisode, matchingResume, state)
            }
            // Returning here keeps the later branches from overwriting the state that was just
            // published.
            return
        }
        if (resume != null) {
            // A resume exists, so the season result is passed as null and the season progress is
            // never awaited.
            val target = viewModel.buildPlayTarget(mediaType, null, resume)
            viewModel.updateState(requestMediaId, requestMediaType) { state ->
                applyPlayTarget(target, viewModel, state)
            }
            return
        }
        // A null deferred and a failed await both give null, so buildPlayTarget then receives
        // neither a resume nor a season result.
        val seasonResult = runCatching { seasonProgressDeferred?.await() }.getOrNull()
        val seasonTarget = viewModel.buildPlayTarget(mediaType, seasonResult, null)
        viewModel.updateState(requestMediaId, requestMediaType) { state ->
            applyPlayTargetSeason(seasonTarget, viewModel, state)
        }
    }

    companion object {
        private fun applyInitialEpisode(
            viewModel: DetailsViewModel,
            season: Int,
            episode: Int,
            resume: ResumeInfo?,
            state: DetailsUiState
        ): DetailsUiState {
            // The identity is null when there is no anime structure or it has no mapping for this
            // TMDB pair. In that case the raw numbers are shown.
            val identity = viewModel.animeSeasonStructure?.identityForTmdb(season, episode)
            // The label is chosen in this order: mapped display numbers, then the resume label,
            // then the raw numbers. For example, season 2 episode 5 with no structure and no
            // resume gives continue_season_episode formatted with 2 and 5.
            val label = identity?.let {
                viewModel.context.getString(R.string.continue_season_episode, it.displaySeason, it.displayEpisode)
            } ?: if (resume != null) {
                resume.label
            } else {
                viewModel.context.getString(R.string.continue_season_episode, season, episode)
            }
            // The display fields may hold mapped numbers, while playTmdbSeason and playTmdbEpisode
            // always keep the raw TMDB pair. The position is set only when the resume matched the
            // requested episode.
            return state.copy(
                playSeason = identity?.displaySeason ?: season,
                playEpisode = identity?.displayEpisode ?: episode,
                playTmdbSeason = season,
                playTmdbEpisode = episode,
                playLabel = label,
                playPositionMs = resume?.positionMs,
                playTargetReady = true
            )
        }

        private fun applyPlayTarget(
            target: PlayTarget?,
            viewModel: DetailsViewModel,
            state: DetailsUiState
        ): DetailsUiState {
            val season = target?.season
            val episode = target?.episode
            // The lookup needs both numbers. If either is null, the target's own label and numbers
            // are used unchanged.
            val identity = if (season != null && episode != null) {
                viewModel.animeSeasonStructure?.identityForTmdb(season, episode)
            } else {
                null
            }
            val label = identity?.let {
                // If the target label equals the localized start-from-S1E1 string, that text is
                // kept instead of being rewritten to a continue label.
                if (target?.label == viewModel.context.getString(R.string.play_start_s1e1)) {
                    viewModel.context.getString(R.string.play_start_s1e1)
                } else {
                    viewModel.context.getString(R.string.continue_season_episode, it.displaySeason, it.displayEpisode)
                }
            } ?: target?.label
            // When the target is null, every play field becomes null, yet playTargetReady is still
            // set to true.
            return state.copy(
                playSeason = identity?.displaySeason ?: target?.season,
                playEpisode = identity?.displayEpisode ?: target?.episode,
                playTmdbSeason = target?.season,
                playTmdbEpisode = target?.episode,
                playLabel = label,
                playPositionMs = target?.positionMs,
                playTargetReady = true
            )
        }

        /**
         * Uses the same mapping as applyPlayTarget, applied here to the target built from the
         * season progress result.
         */
        private fun applyPlayTargetSeason(
            target: PlayTarget?,
            viewModel: DetailsViewModel,
            state: DetailsUiState
        ): DetailsUiState {
            val season = target?.season
            val episode = target?.episode
            val identity = if (season != null && episode != null) {
                viewModel.animeSeasonStructure?.identityForTmdb(season, episode)
            } else {
                null
            }
            val label = identity?.let {
                if (target?.label == viewModel.context.getString(R.string.play_start_s1e1)) {
                    viewModel.context.getString(R.string.play_start_s1e1)
                } else {
                    viewModel.context.getString(R.string.continue_season_episode, it.displaySeason, it.displayEpisode)
                }
            } ?: target?.label
            return state.copy(
                playSeason = identity?.displaySeason ?: target?.season,
                playEpisode = identity?.displayEpisode ?: target?.episode,
                playTmdbSeason = target?.season,
                playTmdbEpisode = target?.episode,
                playLabel = label,
                playPositionMs = target?.positionMs,
                playTargetReady = true
            )
        }
    }
}
