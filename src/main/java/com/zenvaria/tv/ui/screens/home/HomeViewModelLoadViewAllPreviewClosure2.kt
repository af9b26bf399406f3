/*
 * Builds the preview form of one media item by attaching hero details, as a suspend block whose
 * scope goes unused. Items with a non-positive id, home server, addon native, non-actionable or
 * IPTV items come back untouched; others get a cached or loaded snapshot, which is stored again
 * and merged in.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLoadViewAllPreviewClosure2(
    private val item: MediaItem,
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> MediaItem {

    override suspend fun invoke(scope: CoroutineScope): MediaItem {
        if (item.id <= 0 || item.isHomeServer || item.isAddonNative ||
            !viewModel.isActionableMediaItem(item) || viewModel.isIptvItem(item)
        ) {
            return item
        }

        // Use a fully loaded cached snapshot; otherwise fetch, keeping the partial cache if the fetch yields nothing.
        val cached = viewModel.getCachedHeroDetailsSnapshot(item)
        val details = if (cached != null && cached.fullyLoaded) {
            cached
        } else {
            viewModel.loadHeroDetailsSnapshot(item) ?: cached
        }
        if (details != null) {
            viewModel.heroDetailsCache[viewModel.heroDetailsKey(item)] = details
            return viewModel.withHeroDetails(item, details)
        }

        // Reached only when there was no cached snapshot and the load returned null.
        return item
    }
}
