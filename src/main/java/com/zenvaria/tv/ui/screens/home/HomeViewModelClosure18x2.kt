/*
 * Acts as a suspend block that merges a Continue Watching category into the home state. When a
 * first item exists and no hero is shown, that item also becomes the hero. Logo warm-up and hero
 * detail hydration are deferred while startup is settling and started at once otherwise. The
 * category's items and a timestamp are recorded on the view model before the row is replaced or
 * prepended.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

/**
 * Applies a Continue Watching category, first seeding the hero from its first item
 * when no hero is shown yet.
 */
internal class HomeViewModelClosure18x2(
    private val rawFirstItem: MediaItem?,
    private val viewModel: HomeViewModel,
    private val heroLogo: String?,
    private val cwCategory: Category,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A hero that is already shown is never replaced here.
        if (rawFirstItem != null && viewModel._uiState.value.heroItem == null) {
            if (heroLogo != null) {
                // While startup settles, the logo is only scheduled for warm-up; otherwise it is
                // preloaded now, with 1 passed as the second argument.
                if (viewModel.isStartupSettling()) {
                    viewModel.scheduleStartupImageWarmup(
                        listOf(heroLogo)
                    )
                } else {
                    viewModel.preloadLogoImages(
                        listOf(heroLogo),
                        1,
                    )
                }
            }
            // The item is cached in the repository before it becomes the hero.
            viewModel.mediaRepository.cacheItem(rawFirstItem)
            viewModel._uiState.value =
                viewModel._uiState.value.copy(
                    heroItem = rawFirstItem,
                    heroLogoUrl = heroLogo,
                )
            // Hydration runs after the state already holds the new hero; it is deferred or
            // immediate by the same startup check.
            if (viewModel.isStartupSettling()) {
                viewModel.scheduleStartupHeroHydration(
                    rawFirstItem
                )
            } else {
                viewModel.hydrateHeroDetailsIfNeeded(
                    rawFirstItem
                )
            }
        }
        // These are recorded on every call, whether or not a hero was seeded.
        viewModel.lastContinueWatchingItems =
            cwCategory.items
        // elapsedRealtime counts from boot and is unaffected by wall-clock changes.
        viewModel.lastContinueWatchingUpdateMs =
            SystemClock.elapsedRealtime()
        val updated = viewModel._uiState.value.categories.toMutableList()
        // The first matching row is replaced in place, keeping its position; otherwise the row
        // goes to index 0. For example, [trending, continue_watching] gets slot 1 replaced, and
        // [trending] becomes [continue_watching, trending].
        val index = updated.indexOfFirst { it.id == "continue_watching" }
        val category = cwCategory
        if (index >= 0) {
            updated[index] = category
        } else {
            updated.add(0, category)
        }
        viewModel._uiState.value =
            viewModel._uiState.value.copy(categories = updated)
    }
}
