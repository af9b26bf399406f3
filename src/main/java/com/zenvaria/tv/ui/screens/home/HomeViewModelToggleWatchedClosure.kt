/*
 * Runs as a suspend lambda over a coroutine scope to toggle a home card's watched state through
 * the view model's repositories. Movies flip between watched and unwatched according to the card's
 * isWatched flag, while any other media type marks its next episode watched. Every path writes a
 * toast into the shared _uiState, and afterwards the launcher row and the cloud copy are refreshed
 * in separate guarded calls. Any non-cancellation failure before those calls ends in an error
 * toast instead.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Marks a movie watched / unwatched based on the card's current state, or marks a show's
 * next episode watched. Posts a toast, refreshes Continue Watching and pushes the change
 * to the launcher and the cloud.
 */
internal class HomeViewModelToggleWatchedClosure(
    private val item: MediaItem,
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            try {
                if (item.mediaType == MediaType.MOVIE) {
                    // isWatched is the card's state when the closure was built, so the same card
                    // toggles direction from one tap to the next.
                    if (item.isWatched) {
                        traktRepository.markMovieUnwatched(item.id)
                        refreshWatchedBadgesAfterMark()
                        _uiState.value = _uiState.value.copy(
                            toastMessage = context.getString(R.string.details_marked_unwatched),
                            toastType = ToastType.SUCCESS
                        )
                    } else {
                        // The row is cleared before the network mark, so if the mark throws, the
                        // card stays removed while the outer catch shows the failure toast.
                        removeFromContinueWatchingRow(item)
                        traktRepository.markMovieWatched(item.id)
                        refreshWatchedBadgesAfterMark()
                        // Null season and episode are passed because a movie has no episode
                        // coordinates.
                        watchHistoryRepository.removeFromHistory(item.id, null, null)
                        _uiState.value = _uiState.value.copy(
                            toastMessage = context.getString(R.string.details_marked_watched),
                            toastType = ToastType.SUCCESS
                        )
                    }
                } else {
                    val episode = item.nextEpisode
                    if (episode != null) {
                        // Drops this show from the continue_watching category, then removes that
                        // category if it ends up empty. For example, items [A, B] become [B],
                        // while [A] removes the row entirely. Other categories pass through
                        // unchanged even when empty.
                        val currentCW = _uiState.value.categories.map { category ->
                            if (category.id == "continue_watching") {
                                category.copy(items = category.items.filterNot { it.id == item.id })
                            } else {
                                category
                            }
                        }.filter { it.id != "continue_watching" || it.items.isNotEmpty() }
                        // The success toast is posted before the mark call, and if
                        // markEpisodeWatched throws, the outer catch overwrites it with the
                        // failure toast.
                        _uiState.value = _uiState.value.copy(
                            categories = currentCW,
                            toastMessage = context.getString(
                                R.string.details_episode_marked_watched,
                                episode.seasonNumber,
                                episode.episodeNumber
                            ),
                            toastType = ToastType.SUCCESS
                        )

                        traktRepository.markEpisodeWatched(
                            item.id,
                            episode.seasonNumber,
                            episode.episodeNumber
                        )
                        refreshWatchedBadgesAfterMark()
                        watchHistoryRepository.removeFromHistory(
                            item.id,
                            episode.seasonNumber,
                            episode.episodeNumber
                        )
                        // Failures while advancing the episode pointer don't fail the mark itself.
                        try {
                            // The inner try keeps a failed pointer update or refresh from reaching
                            // the outer catch, so the success toast stands.
                            persistFollowingEpisodePointer(
                                item = item,
                                seasonNumber = episode.seasonNumber,
                                episodeNumber = episode.episodeNumber
                            )
                            lastContinueWatchingUpdateMs = 0L
                            refreshContinueWatchingOnly(force = true)
                        } catch (e: Exception) {
                            // Rethrowing keeps coroutine cancellation propagating, since kotlinx's
                            // CancellationException is this same Java class.
                            if (e is CancellationException) throw e
                        }
                    } else {
                        _uiState.value = _uiState.value.copy(
                            toastMessage = context.getString(R.string.home_no_episode_info),
                            toastType = ToastType.ERROR
                        )
                    }
                }
                // Launcher and cloud sync failures are ignored.
                try {
                    // Reached on the movie and show paths, including the no-episode error path,
                    // but skipped if anything above threw.
                    launcherContinueWatchingRepository.refreshForCurrentProfile()
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                }
                try {
                    cloudSyncRepository.pushToCloud()
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                }
            } catch (e: Exception) {
                // Any other failure from the marks, the badge refresh or the history removal lands
                // here.
                if (e is CancellationException) throw e
                _uiState.value = _uiState.value.copy(
                    toastMessage = context.getString(R.string.details_failed_update_watched),
                    toastType = ToastType.ERROR
                )
            }
        }
    }
}
