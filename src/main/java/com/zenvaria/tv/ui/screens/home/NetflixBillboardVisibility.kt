package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.delay

/**
 * Shows the billboard when a candidate exists, focusing its first button if it was
 * hidden and the user has not navigated yet. Without a candidate, once loading has
 * finished it hides the billboard after a short delay and moves hero focus to the
 * first row.
 */
suspend fun updateNetflixBillboardVisibility(
    enabled: Boolean,
    hasCandidate: Boolean,
    isLoading: Boolean,
    wasHidden: Boolean,
    focusState: HomeFocusState,
    categories: () -> List<Category>,
    onHiddenChanged: (Boolean) -> Unit,
) {
    // When disabled, hero focus is dropped and the billboard is reported visible rather than
    // hidden.
    if (!enabled) {
        focusState.isHeroFocused = false
        onHiddenChanged(false)
        return
    }

    if (hasCandidate) {
        if (wasHidden && !focusState.userHasNavigated && !focusState.isSidebarFocused) {
            focusState.isHeroFocused = true
            focusState.heroButtonIndex = 0
        }
        onHiddenChanged(false)
    } else {
        // While loading, hiding is not decided yet; this call returns without changing visibility.
        if (isLoading) return
        // The 3 second wait lets a candidate arrive before hiding; cancelling the coroutine skips
        // the hide.
        delay(3000L)
        onHiddenChanged(true)

        if (focusState.isHeroFocused) {
            focusState.isHeroFocused = false
            if (!focusState.isSidebarFocused) {
                // With no categories, hero focus is cleared but no row gets focus.
                categories().firstOrNull()?.let { firstRow ->
                    focusState.currentRowIndex = 0
                    focusState.preferredCategoryId = firstRow.id
                    val anchor = focusState.rowItemIndicesByCategoryId[firstRow.id] ?: 0
                    focusState.currentItemIndex = focusState.restoredItemIndex(firstRow, anchor)
                }
            }
        }
    }
}
