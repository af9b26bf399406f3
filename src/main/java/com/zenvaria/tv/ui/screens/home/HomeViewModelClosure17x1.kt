/*
 * Acts as a suspend block that runs only while the view model reports no real base categories. It
 * then rebuilds the home state from the cached rows and hero given at construction. It reads the
 * current categories, hero and logo from _uiState, merges them with the cached data, and writes
 * back one copied state. Parts of the current screen are kept over the cache where they exist.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

/**
 * Restores cached home categories and hero while no real base categories are loaded,
 * keeping the Continue Watching row and hero that are already shown.
 */
internal class HomeViewModelClosure17x1(
    private val viewModel: HomeViewModel,
    private val cachedCategories: List<Category>,
    private val cachedHero: MediaItem?,
    private val cachedHeroLogo: String?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When real base categories are present, nothing is written, so cached rows never
        // overwrite freshly loaded ones.
        if (!viewModel.hasRealBaseCategories()) {
            val currentCategories = viewModel._uiState.value.categories
            var placeholderContinue: Category? = null
            // The scan stops at the first row with the continue_watching id, so only that row is
            // carried over even if several share the id.
            val iterator = currentCategories.iterator()
            while (iterator.hasNext()) {
                val it = iterator.next()
                if (it.id == "continue_watching") {
                    placeholderContinue = it
                    break
                }
            }
            // Put the live Continue Watching row in front of the cached base rows
            val cachedCategoriesWithRealContinue =
                if (placeholderContinue != null) {
                    // Any cached Continue Watching row is filtered out, so the result holds
                    // exactly one. For example, current [continue_watching, trending] with cached
                    // [continue_watching, movies] gives [current continue_watching, movies].
                    listOf(placeholderContinue) + cachedCategories.filter { it.id != "continue_watching" }
                } else {
                    cachedCategories
                }
            val shownHero = viewModel._uiState.value.heroItem
            // A hero already on screen wins over the cached one.
            val hero = shownHero ?: cachedHero
            // The logo follows the chosen hero. A shown hero keeps its shown logo, or else its
            // cached logo keyed as media type and id joined by an underscore. The cached logo is
            // used only when no hero is shown, even if the cached hero is null.
            val heroLogoUrl = if (shownHero != null) {
                viewModel._uiState.value.heroLogoUrl
                    ?: viewModel.getCachedLogo("${shownHero.mediaType}_${shownHero.id}")
            } else {
                cachedHeroLogo
            }
            // Loading ends and the error is cleared, but isContentReady stays false because this
            // is cached content.
            viewModel._uiState.value =
                viewModel._uiState.value.copy(
                    isLoading = false,
                    isContentReady = false,
                    categories = cachedCategoriesWithRealContinue,
                    error = null,
                    heroItem = hero,
                    heroLogoUrl = heroLogoUrl,
                )
        }
    }
}
