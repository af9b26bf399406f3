package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Best-effort logo fetch for the focused item on the background lane of the TMDB dispatcher.
 * Returns the item's "<mediaType>_<id>" key paired with the logo URL, or null when there is no
 * logo or the fetch failed. The key is always removed from the in-flight set afterwards.
 */
internal class HomeViewModelOnFocusChangedLogoJobsClosure1x1x1(
    private val item: MediaItem,
    private val model: HomeViewModel
) : suspend (CoroutineScope) -> Pair<String, String>? {
    override suspend fun invoke(scope: CoroutineScope): Pair<String, String>? {
        // The key is built before the try so the finally block can always remove it.
        val key = "${item.mediaType}_${item.id}"
        return try {
            val logoUrl = model.tmdbPriorityDispatcher.withPermit(
                TmdbPriorityDispatcher.Priority.BACKGROUND,
                HomeViewModelOnFocusChangedLogoJobsLogoUrlClosure1x1x1x1(model, item)
            ) ?: return null

            key to logoUrl
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled focus job stops instead of being turned into
            // a null result.
            if (e is CancellationException) throw e
            null
        } finally {
            // Runs on success, null logo, failure and cancellation alike, so the key can be
            // requested again later.
            model.logoFetchInFlight.remove(key)
        }
    }
}
