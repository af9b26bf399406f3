/*
 * Click handler for a top-level category row: the all group flips its shared expanded flag and
 * selects its id through onSelectKeepOpen, while any other category is passed straight to
 * onSelect.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

class CategorySidebarCategorySidebarClosure23x1x5x1x3x1x1(
    private val isAllGroup: Boolean,
    private val onSelectKeepOpen: (String) -> Unit,
    private val cat: LiveCategory,
    private val onSelect: (String) -> Unit,
    private val expandedAllState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        var expandedAll by expandedAllState
        if (isAllGroup) {
            expandedAll = !expandedAll
            onSelectKeepOpen(cat.id)
        } else {
            onSelect(cat.id)
        }
    }
}
