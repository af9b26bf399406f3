/*
 * Removes one item from continue watching in local history, remote sync and the Trakt cache and
 * list, pushes the change to the cloud, and then updates the home row with a success toast. The
 * steps run in order. An exception other than cancellation in the main steps falls through to the
 * outer catch, which shows a failure toast and does not undo steps that already ran. Errors from
 * the cloud push and the launcher refresh are ignored so that they cannot fail the removal.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelRemoveFromContinueWatchingClosure(
    private val item: MediaItem,
    private val model: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Season and episode come from the next episode only for TV items; movies pass null
            // for both.
            val seasonNumber = if (item.mediaType == MediaType.TV) item.nextEpisode?.seasonNumber else null
            val episodeNumber = if (item.mediaType == MediaType.TV) item.nextEpisode?.episodeNumber else null

            // The dismissal time is stamped under the type-and-id key before any remote call, so
            // it stays set even if a later step throws.
            model.dismissedContinueWatchingAt[model.continueWatchingKey(item.mediaType, item.id)] = System.currentTimeMillis()
            model.watchHistoryRepository.removeFromHistory(item.id, seasonNumber, episodeNumber)
            model.remoteSyncManager.dismissContinueWatching(item.mediaType, item.id, seasonNumber, episodeNumber)
            // The cache entry is cleared by id and type alone, with no season or episode.
            model.traktRepository.removeFromContinueWatchingCache(
                tmdbId = item.id,
                seasonNumber = null,
                episodeNumber = null,
                mediaType = item.mediaType
            )
            model.traktRepository.dismissContinueWatching(item)
            // Push removal to cloud
            try { model.cloudSyncRepository.pushToCloud() } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine still stops; any other push error is
                // dropped.
                if (e is CancellationException) throw e
            }

            // Matching is by id only, so every entry with this id leaves the row.
            val snappedContinueWatchingCategories = model._uiState.value.categories.map { category ->
                if (category.id == "continue_watching") {
                    category.copy(items = category.items.filter { it.id != item.id })
                } else {
                    category
                }
            }
            // A continue watching row left with no items is removed entirely.
            val updatedCategories = snappedContinueWatchingCategories.filterNot {
                it.id == "continue_watching" && it.items.isEmpty()
            }
            model._uiState.value = model._uiState.value.copy(
                categories = updatedCategories,
                toastMessage = model.context.getString(R.string.home_removed_continue_watching),
                toastType = ToastType.SUCCESS
            )
            try { model.launcherContinueWatchingRepository.refreshForCurrentProfile() } catch (e: Exception) {
                if (e is CancellationException) throw e
            }
            // When the row was removed, the remembered items become an empty list.
            model.lastContinueWatchingItems = updatedCategories.firstOrNull { it.id == "continue_watching" }?.items ?: emptyList()
            model.lastContinueWatchingUpdateMs = SystemClock.elapsedRealtime()
        } catch (e: Exception) {
            // Cancellation propagates; other failures only replace the toast with an error.
            if (e is CancellationException) throw e
            model._uiState.value = model._uiState.value.copy(
                toastMessage = model.context.getString(R.string.home_failed_remove_continue_watching),
                toastType = ToastType.ERROR
            )
        }
    }
}
