/*
 * Refreshes the watched markers on Home rows for one profile. After an optional delay it loads the
 * watched cache on the network dispatcher, then reads watched movie ids and startedShowIds-derived
 * show ids on the default dispatcher. It applies these to the UI state and records the lookup,
 * time and resulting categories on the view model.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import com.zenvaria.tv.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class HomeViewModelRefreshWatchedBadgesClosure(
    private val immediate: Boolean,
    private val passDelayMs: Long,
    private val viewModel: HomeViewModel,
    private val profileId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The passDelayMs wait happens only when immediate is false, and cancellation during
            // it reaches the rethrow below.
            if (!immediate) {
                delay(passDelayMs)
            }
            // Initialize the watched cache even when there are no Home categories.
            withContext(viewModel.networkDispatcher) { viewModel.traktRepository.initializeWatchedCache() }
            if (viewModel._uiState.value.categories.isEmpty()) {
                return
            }
            val (movieIds, showIds) = withContext(Dispatchers.Default) {
                val movieIds = viewModel.traktRepository.getWatchedMoviesFromCache()
                val showIds = startedShowIds(viewModel.traktRepository.getWatchedEpisodesFromCache())
                movieIds to showIds
            }
            // Drop the result if the active profile switched mid-refresh.
            if (viewModel.profileManager.getProfileIdSync() != profileId) {
                return
            }
            // These fields are written only after the profile check passes, so a stale profile's
            // ids are never stored.
            viewModel.lastWatchedBadgesLookup = movieIds to showIds
            viewModel.lastWatchedBadgesRefreshMs = SystemClock.elapsedRealtime()
            viewModel._uiState.updateAndGet { state ->
                state.withWatchedBadges(movieIds, showIds)
            }.also { viewModel.lastWatchedBadgesCategories = it.categories }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops; other failures are only logged.
            if (e is CancellationException) throw e
            AppLogger.e("HomeVM", "refreshWatchedBadges failed: ${e.message}", e)
        }
    }
}
