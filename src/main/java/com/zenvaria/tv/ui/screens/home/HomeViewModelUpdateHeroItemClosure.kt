/*
 * Runs one debounced hero change. After the delay, it shows the item with any logo already cached
 * under cacheKey and schedules its details fetch. When no logo is cached and the item is
 * actionable and not IPTV, it fetches a logo through the TMDB priority dispatcher. It then writes
 * that logo to the view model's logo cache and UI state only if the same item is still the hero.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Runs after the hero selection debounce: applies the hero, then fetches its logo
 * when none is cached yet.
 */
internal class HomeViewModelUpdateHeroItemClosure(
    private val debounceMs: Long,
    private val homeViewModel: HomeViewModel,
    private val cacheKey: String,
    private val item: MediaItem,
    private val fastScrolling: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A debounceMs of zero or less skips the wait, so the update runs at once.
        if (debounceMs > 0) delay(debounceMs)
        val cached = homeViewModel.getCachedLogo(cacheKey)
        homeViewModel.performHeroUpdate(item, cached)
        homeViewModel.scheduleHeroDetailsFetch(item, fastScrolling)
        // A cached logo was already passed to performHeroUpdate, so no fetch is needed.
        if (cached != null) return
        if (!homeViewModel.isActionableMediaItem(item) || homeViewModel.isIptvItem(item)) return
        try {
            val logoPriority = if (homeViewModel.isStartupSettling()) TmdbPriorityDispatcher.Priority.BACKGROUND else TmdbPriorityDispatcher.Priority.DEFERRED
            val logoUrl = homeViewModel.tmdbPriorityDispatcher.withPermit(
                logoPriority,
                HomeViewModelUpdateHeroItemLogoUrlClosure1x1(homeViewModel, item),
            )
            if (logoUrl == null) return
            // Only apply the logo if the hero has not moved on in the meantime.
            if (homeViewModel._uiState.value.heroItem?.id != item.id) return
            // The logo is cached only after the hero check, so logos for items already scrolled
            // past are never stored.
            homeViewModel.putCachedLogo(cacheKey, logoUrl)
            homeViewModel._uiState.value = homeViewModel._uiState.value.copy(heroLogoUrl = logoUrl, isHeroLogoLoading = false)
            homeViewModel.scheduleLogoCachePublish()
            homeViewModel.preloadLogoImages(listOf(logoUrl))
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still ends. Other failures are only
            // logged, and the hero keeps no logo.
            if (e is CancellationException) throw e
            AppLogger.e("HomeVM", "Hero logo fetch failed", e)
        }
    }
}
