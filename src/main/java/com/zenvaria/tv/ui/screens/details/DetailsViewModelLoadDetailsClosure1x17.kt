/*
 * Runs as a suspend lambda over a coroutine scope, awaiting one watchlist lookup and writing it
 * into both the shared save state and the details UI state. The result is applied only under the
 * guard below, so a stale lookup never overwrites newer watchlist data.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Resolve the watchlist save [watchlistDeferred] and, if it still applies, update the
 * saved flag and YouTube-trailer visibility. A failed lookup counts as not saved.
 */
internal class DetailsViewModelLoadDetailsClosure1x17(
    private val watchlistSaveState: DetailsViewModel.WatchlistSaveState,
    private val watchlistVersionAtLoad: Long,
    private val watchlistPendingAtLoad: Boolean,
    private val model: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
    private val watchlistDeferred: Deferred<Boolean>,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching catches any exception from await, including cancellation, so every failure
        // resolves to false.
        val saved = runCatching { watchlistDeferred.await() }.getOrDefault(false)
        // The version must match the one captured at load, and no save may have been pending then.
        if (
            model.isCurrentRequest(requestMediaId, requestMediaType) &&
            watchlistSaveState.version == watchlistVersionAtLoad &&
            !watchlistPendingAtLoad
        ) {
            watchlistSaveState.saved = saved
            // Setting wanted to match saved leaves no gap between the requested and stored flag.
            watchlistSaveState.wanted = saved
            val hasYoutubeTrailer = model.youTubeVideoIdOf(mediaType, mediaId) != null
            model.updateState(requestMediaId, requestMediaType) { state ->
                state.copy(
                    inWatchlist = saved,
                    youTubeOnly = hasYoutubeTrailer
                )
            }
        }
    }
}
