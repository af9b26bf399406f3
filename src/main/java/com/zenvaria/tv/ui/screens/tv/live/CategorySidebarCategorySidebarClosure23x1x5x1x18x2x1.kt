/*
 * Focus handler for the adult row: it records adultKey as the last focused category key in shared
 * state, then calls onCategoryFocused with onTopBoundaryFocusChanged and categoryHasHadFocusState.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

class CategorySidebarCategorySidebarClosure23x1x5x1x18x2x1(
    private val adultKey: String,
    private val lastFocusedCategoryKeyState: MutableState<String?>,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val categoryHasHadFocusState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        var lastFocusedCategoryKey by lastFocusedCategoryKeyState
        lastFocusedCategoryKey = adultKey
        onCategoryFocused(onTopBoundaryFocusChanged, categoryHasHadFocusState)
    }
}
