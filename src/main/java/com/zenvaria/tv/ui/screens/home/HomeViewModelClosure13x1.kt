/*
 * Collector that applies incremental continue-watching changes to the home UI state. Updates for
 * another profile are dropped, and a blank current id counts as "default". Upserts convert the
 * item, cache it in the media repository and insert it through ContinueWatchingRowReducer.
 * Removals go through the reducer by media type, id, season and episode. The resulting row items
 * and a timestamp are stored on the view model before the new categories are published.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.ContinueWatchingUpdate
import kotlinx.coroutines.flow.FlowCollector

internal class HomeViewModelClosure13x1(
    private val viewModel: HomeViewModel
) : FlowCollector<ContinueWatchingUpdate> {
    override suspend fun emit(update: ContinueWatchingUpdate) {
        // Ignore updates for a different profile.
        val currentProfileId = viewModel.profileManager.getProfileIdSync()
            .ifBlank { "default" }
        if (update.profileId != currentProfileId) return

        // Apply the update to the CW category in current UI state.
        var updatedItems: List<MediaItem>? = null
        val updatedCategories = when (update) {
            is ContinueWatchingUpdate.Upsert -> {
                val mediaItem = update.item.toMediaItem(viewModel.context)
                viewModel.mediaRepository.cacheItem(mediaItem)
                ContinueWatchingRowReducer.upsert(viewModel._uiState.value.categories, mediaItem)
            }
            is ContinueWatchingUpdate.Remove ->
                ContinueWatchingRowReducer.remove(
                    viewModel._uiState.value.categories,
                    update.mediaType, update.tmdbId, update.season, update.episode
                )
        }
        val cwCat = updatedCategories.firstOrNull { it.id == "continue_watching" }
        // If the reducer output has no continue-watching row, an empty list is recorded.
        updatedItems = cwCat?.items.orEmpty()
        viewModel.lastContinueWatchingItems = updatedItems
        // elapsedRealtime is monotonic, so this timestamp ignores wall-clock changes.
        viewModel.lastContinueWatchingUpdateMs = SystemClock.elapsedRealtime()
        viewModel._uiState.value = viewModel._uiState.value.copy(categories = updatedCategories)
    }
}
