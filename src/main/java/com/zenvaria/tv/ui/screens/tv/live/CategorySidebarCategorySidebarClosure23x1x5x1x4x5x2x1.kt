/*
 * Focus action for one category row. Each instance holds that row's catKey, and it writes into the
 * two MutableState objects it was given, so any reader of those states sees the update.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

internal class CategorySidebarCategorySidebarClosure23x1x5x1x4x5x2x1(
    private val catKey: String,
    private val lastFocusedCategoryKeyState: MutableState<String?>,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val categoryHasHadFocusState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Remember which category row had focus last, then report the focus change
        setLastFocusedCategoryKey(lastFocusedCategoryKeyState, catKey)
        onCategoryFocused(onTopBoundaryFocusChanged, categoryHasHadFocusState)
    }
}
