/*
 * Runs when a child row gains focus: it writes childKey into the shared last-focused key, then
 * calls onCategoryFocused with the boundary callback and the has-had-focus state.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

class CategorySidebarCategorySidebarClosure23x1x5x1x14x3x2x1(
    private val childKey: String,
    private val lastFocusedCategoryKeyState: MutableState<String?>,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val categoryHasHadFocusState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        var lastFocusedCategoryKey by lastFocusedCategoryKeyState
        lastFocusedCategoryKey = childKey
        onCategoryFocused(onTopBoundaryFocusChanged, categoryHasHadFocusState)
    }
}
