/*
 * Refreshes the details screen's watched flags, resume target and episode progress after playback
 * returns. The class is a suspend function object with two modes. In light mode it calls
 * refreshTarget directly. In full mode it bounds the refresh with an 8 second timeout, shows an
 * error toast on failure, and afterwards records the applied sync revision. Every write to
 * viewModel's _uiState first checks that the coroutine is still active and that the same title,
 * media type and completed, non-syncing revision are still current, so results for an earlier
 * title or sync are dropped.
 */
package com.zenvaria.tv.ui.screens.details

import android.util.Log
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Holds the arguments for one refresh; each call to invoke runs that refresh once.
 */
internal class DetailsViewModelRefreshAfterPlayerReturnClosure2(
    private val useFullResume: Boolean,
    private val viewModel: DetailsViewModel,
    private val tmdbId: Int,
    private val mediaType: MediaType,
    private val revision: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (!useFullResume) {
                // Light mode has no timeout and no toast; revision is passed so refreshTarget can
                // drop its result if the sync moves on.
                refreshTarget(mediaType, viewModel, tmdbId, fullResume = false, revision = revision)
            } else {
                // A full refresh is bounded; a timeout counts as a failed refresh.
                val refreshed = withTimeoutOrNull(
                    8_000L,
                    DetailsViewModelRefreshAfterPlayerReturnRefreshedClosure2x1(
                        mediaType,
                        viewModel,
                        tmdbId,
                        useFullResume,
                        revision
                    )
                )
                // Anything other than true shows the error toast, including the null that
                // withTimeoutOrNull returns on timeout.
                if (refreshed != true) {
                    viewModel.showToast(
                        viewModel.context.getString(R.string.details_progress_refresh_failed),
                        ToastType.ERROR
                    )
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled scope stops here rather than being logged
            // and reported as a failed refresh.
            if (e is CancellationException) throw e
            Log.w("DetailsViewModel", "Failed to refresh playback target", e)
            // Only full mode tells the user; light-mode failures are only logged.
            if (useFullResume) {
                viewModel.showToast(
                    viewModel.context.getString(R.string.details_progress_refresh_failed),
                    ToastType.ERROR
                )
            }
        } finally {
            // Mark the idle sync revision as applied only while the same title and sync revision are still current.
            if (
                useFullResume &&
                currentCoroutineContext().isActive &&
                viewModel.currentMediaId == tmdbId &&
                viewModel.currentMediaType == mediaType &&
                !viewModel.idleReturnCoordinator.isSyncing.value &&
                viewModel.idleReturnCoordinator.syncCompleted.value == revision
            ) {
                // Because this sits in finally, it also runs after a timeout or error, which
                // clears isRefreshingProgress. A positive appliedIdleSyncRevision also lets later
                // light refreshes fall back to fetchResumeInfo.
                viewModel.appliedIdleSyncRevision = revision
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    isRefreshingProgress = false,
                    idleSyncRevision = revision
                )
            }
        }
    }
}

/**
 * Re-reads watched state, the resume point and episode progress for the title, then applies them
 * to the UI state if the same title and sync revision are still current.
 */
internal suspend fun refreshTarget(
    mediaType: MediaType,
    viewModel: DetailsViewModel,
    tmdbId: Int,
    fullResume: Boolean,
    revision: Long
): Unit = with(viewModel) {
    // Watched episode keys are loaded only for TV. If the per-show fetch fails, the cached set is
    // used instead.
    val watched = if (mediaType == MediaType.TV) {
        try {
            traktRepository.getWatchedEpisodesForShow(tmdbId)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            traktRepository.getWatchedEpisodesFromCache()
        }
    } else emptySet()

    // This is null when no item is loaded, and the existing item is then kept unchanged.
    val updatedItem = _uiState.value.item?.let { current ->
        val watchedState = when (mediaType) {
            // A TV title counts as watched if the repository says so or if any key has the show
            // prefix. For example, tmdbId 42 matches "show_tmdb:42:1:3".
            MediaType.MOVIE -> traktRepository.isMovieWatched(tmdbId)
            else -> traktRepository.hasWatchedEpisodes(tmdbId) ||
                watched.any { it.startsWith("show_tmdb:$tmdbId:") }
        }
        current.copy(isWatched = watchedState)
    }

    val currentState = _uiState.value
    var updatedEpisodes = currentState.episodes
    var updatedSeasonProgress = currentState.seasonProgress
    if (
        mediaType == MediaType.TV &&
        currentState.episodes.isNotEmpty() &&
        watched.any { it.startsWith("show_tmdb:$tmdbId:") }
    ) {
        // Episodes can only turn watched here, never back. Season 2 episode 5 of show 42 looks up
        // "show_tmdb:42:2:5".
        updatedEpisodes = currentState.episodes.map { episode ->
            val key = "show_tmdb:$tmdbId:${episode.tmdbSeasonNumber}:${episode.tmdbEpisodeNumber}"
            episode.copy(isWatched = episode.isWatched || key in watched)
        }
        // updatedEpisodes is counted as the selected season. For example, 3 of 10 watched stores
        // the pair (3, 10) under that season.
        updatedSeasonProgress = currentState.seasonProgress.toMutableMap().apply {
            // Watched count and total for the current season.
            this[currentState.selectedSeason] = updatedEpisodes.count { it.isWatched } to updatedEpisodes.size
        }
    }

    // Full mode always uses fetchResumeInfo. Light mode tries history first and falls back to
    // fetchResumeInfo only after an idle sync revision has been applied.
    val resume = if (fullResume) {
        fetchResumeInfo(tmdbId, mediaType)
    } else {
        fetchResumeInfoFromHistoryOnly(tmdbId, mediaType)
            ?: if (appliedIdleSyncRevision > 0L) fetchResumeInfo(tmdbId, mediaType) else null
    }
    // With no resume point, TV falls back to the next unwatched episode derived from the watched
    // keys. Movies get no target.
    val target = resume
        ?.let { PlayTarget(it.season, it.episode, it.label, it.positionMs) }
        ?: if (mediaType == MediaType.TV) {
            deriveNextUnwatchedPlayTarget(tmdbId, watched)
        } else null
    val refreshedEpisodeProgress = if (mediaType == MediaType.TV) {
        fetchEpisodePlaybackProgress(tmdbId, updatedEpisodes)
    } else emptyMap()
    // This maps the TMDB season and episode to the display numbering. It is null when either
    // number is missing or animeSeasonStructure is null.
    val targetIdentity = target?.let { playTarget ->
        val airedSeason = playTarget.season
        val airedEpisode = playTarget.episode
        if (airedSeason != null && airedEpisode != null) {
            animeSeasonStructure?.identityForTmdb(airedSeason, airedEpisode)
        } else null
    }

    // This is the same guard as in the caller's finally block, so data fetched for a title or
    // revision that has since changed is discarded.
    if (
        currentCoroutineContext().isActive &&
        currentMediaId == tmdbId &&
        currentMediaType == mediaType &&
        !idleReturnCoordinator.isSyncing.value &&
        idleReturnCoordinator.syncCompleted.value == revision
    ) {
        // Display numbers prefer the anime identity, then the TMDB target. Without a target, full
        // mode clears the play fields, light mode keeps the previous ones, and the position resets
        // to 0.
        _uiState.value = _uiState.value.copy(
            item = updatedItem ?: _uiState.value.item,
            episodes = updatedEpisodes.ifEmpty { _uiState.value.episodes },
            episodeProgress = refreshedEpisodeProgress,
            seasonProgress = if (updatedSeasonProgress === currentState.seasonProgress) {
                // When no new map was built, the latest seasonProgress is reread instead of the
                // earlier snapshot.
                _uiState.value.seasonProgress
            } else updatedSeasonProgress,
            playSeason = targetIdentity?.displaySeason
                ?: target?.season ?: if (fullResume) null else _uiState.value.playSeason,
            playEpisode = targetIdentity?.displayEpisode
                ?: target?.episode ?: if (fullResume) null else _uiState.value.playEpisode,
            playTmdbSeason = target?.season ?: if (fullResume) null else _uiState.value.playTmdbSeason,
            playTmdbEpisode = target?.episode ?: if (fullResume) null else _uiState.value.playTmdbEpisode,
            playLabel = if (targetIdentity != null) {
                // The start-from-S1E1 label is kept as is. Any other label is rebuilt from the
                // display numbers.
                if (target?.label == context.getString(R.string.play_start_s1e1)) {
                    context.getString(R.string.play_start_s1e1)
                } else {
                    context.getString(
                        R.string.continue_season_episode,
                        targetIdentity.displaySeason,
                        targetIdentity.displayEpisode
                    )
                }
            } else if (target != null) {
                target.label
            } else if (fullResume) null else _uiState.value.playLabel,
            playPositionMs = target?.positionMs ?: 0L
        )
    }
}
