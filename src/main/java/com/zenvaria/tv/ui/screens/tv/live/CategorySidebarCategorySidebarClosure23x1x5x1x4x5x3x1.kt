/*
 * Menu action for one category row: it calls openCategoryMenu with the locked group keys, both
 * menu states, this category and false.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

internal class CategorySidebarCategorySidebarClosure23x1x5x1x4x5x3x1(
    private val cat: LiveCategory,
    private val lockedGroupKeys: Set<String>,
    private val menuSelectArmedState: MutableState<Boolean>,
    private val activeMenuState: MutableState<CategoryMenuState?>,
) : () -> Unit {
    override fun invoke() {
        openCategoryMenu(lockedGroupKeys, menuSelectArmedState, activeMenuState, cat, false)
    }
}
