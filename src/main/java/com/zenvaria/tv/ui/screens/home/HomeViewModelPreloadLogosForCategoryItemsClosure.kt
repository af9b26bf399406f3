/*
 * Fills cardLogoUrls with a logo URL for each actionable, non-IPTV item, one item at a time,
 * taking it from the logo cache when getCachedLogo has it and otherwise asking mediaRepository
 * under a background-priority permit from tmdbPriorityDispatcher. Every write to cardLogoUrls
 * happens on Dispatchers.Main.immediate, and a failed fetch skips only that item.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HomeViewModelPreloadLogosForCategoryItemsClosure(
    private val items: List<MediaItem>,
    private val model: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(model) {
            val mediaItems = items.filter { isActionableMediaItem(it) && !isIptvItem(it) }
            mediaItems.forEach { item ->
                val key = "${item.mediaType}_${item.id}"
                if (cardLogoUrls.containsKey(key)) return@forEach

                val diskCached = getCachedLogo(key)
                if (diskCached != null) {
                    withContext(Dispatchers.Main.immediate) {
                        cardLogoUrls[key] = diskCached
                    }
                    return@forEach
                }

                try {
                    val logoUrl = tmdbPriorityDispatcher.withPermit(
                        TmdbPriorityDispatcher.Priority.BACKGROUND
                    ) {
                        mediaRepository.getLogoUrl(item.mediaType, item.id)
                    }
                    if (logoUrl != null) {
                        withContext(Dispatchers.Main.immediate) {
                            cardLogoUrls[key] = logoUrl
                        }
                    }
                } catch (e: Exception) {
                    // Rethrowing cancellation lets the caller's cancellation stop the loop instead
                    // of being swallowed as an ordinary fetch failure.
                    if (e is CancellationException) throw e
                    // Ignore logo fetch failures
                }
            }
        }
    }
}
