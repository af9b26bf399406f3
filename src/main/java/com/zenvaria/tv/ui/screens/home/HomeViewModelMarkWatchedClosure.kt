/*
 * Marks a home-screen item as watched, acting entirely through the view model's state and
 * repositories. Movies take one unguarded path, so any failure there reaches the outer handler.
 * Shows mark their next episode: the row and the toast are updated first, then the Trakt, history
 * and resume-point steps each swallow their own errors. Every branch ends by refreshing the
 * launcher row and pushing to the cloud.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Mark item as watched on Trakt, then refresh the launcher row and push to the cloud.
 */
internal class HomeViewModelMarkWatchedClosure(
    private val item: MediaItem,
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            try {
                if (item.mediaType == MediaType.MOVIE) {
                    // A movie already flagged as watched only gets an info toast and calls no
                    // repository, though the launcher refresh and cloud push below still run.
                    if (item.isWatched) {
                        _uiState.value = _uiState.value.copy(
                            toastMessage = context.getString(R.string.home_already_watched),
                            toastType = ToastType.INFO
                        )
                    } else {
                        // None of these three calls is guarded, so a failure in any of them skips
                        // the rest, the success toast, the launcher refresh and the cloud push,
                        // and goes to the outer catch.
                        removeFromContinueWatchingRow(item)
                        traktRepository.markMovieWatched(item.id)
                        watchHistoryRepository.removeFromHistory(item.id, null, null)
                        _uiState.value = _uiState.value.copy(
                            toastMessage = context.getString(R.string.details_marked_watched),
                            toastType = ToastType.SUCCESS
                        )
                    }
                } else {
                    val episodeInfo = item.nextEpisode
                    // Without next-episode info there is nothing to mark, so only an error toast
                    // is shown.
                    if (episodeInfo == null) {
                        _uiState.value = _uiState.value.copy(
                            toastMessage = context.getString(R.string.home_no_episode_info),
                            toastType = ToastType.ERROR
                        )
                    } else {
                        // Drop this show from the continue watching row, and the row itself once it is empty.
                        val categories = _uiState.value.categories.map { category ->
                            if (category.id == "continue_watching") {
                                category.copy(items = category.items.filter { it.id != item.id })
                            } else {
                                category
                            }
                        }.filterNot { it.id == "continue_watching" && it.items.isEmpty() }

                        // The trimmed row and the success toast are published before Trakt is
                        // called, and the calls below swallow their errors, so the toast stays
                        // even if they fail.
                        _uiState.value = _uiState.value.copy(
                            categories = categories,
                            toastMessage = context.getString(
                                R.string.details_episode_marked_watched,
                                episodeInfo.seasonNumber,
                                episodeInfo.episodeNumber
                            ),
                            toastType = ToastType.SUCCESS
                        )

                        try {
                            traktRepository.markEpisodeWatched(
                                showId = item.id,
                                season = episodeInfo.seasonNumber,
                                episode = episodeInfo.episodeNumber
                            )
                        } catch (e: Exception) {
                            // Cancellation is rethrown so the coroutine still stops, while any
                            // other error is dropped so that history clearing and the resume-point
                            // update still run.
                            if (e is CancellationException) throw e
                        }

                        // Clear the episode from watch history.
                        try {
                            watchHistoryRepository.removeFromHistory(
                                mediaId = item.id,
                                season = episodeInfo.seasonNumber,
                                episode = episodeInfo.episodeNumber
                            )
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                        }

                        // Save the following episode as the continue watching resume point.
                        try {
                            // The refresh runs only if persisting succeeds, because both share
                            // this try; the timestamp is set to zero and the refresh is forced.
                            persistFollowingEpisodePointer(
                                item = item,
                                seasonNumber = episodeInfo.seasonNumber,
                                episodeNumber = episodeInfo.episodeNumber
                            )
                            lastContinueWatchingUpdateMs = 0L
                            refreshContinueWatchingOnly(force = true)
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                        }
                    }
                }
                // This is reached from every branch, including the toast-only ones, and each call
                // has its own guard so a launcher failure does not block the cloud push.
                try {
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
                // Only errors that the inner guards do not catch arrive here, mainly from the
                // movie steps, and they show a failure toast.
                if (e is CancellationException) throw e
                _uiState.value = _uiState.value.copy(
                    toastMessage = context.getString(R.string.details_failed_update_watched),
                    toastType = ToastType.ERROR,
                )
            }
        }
    }
}
