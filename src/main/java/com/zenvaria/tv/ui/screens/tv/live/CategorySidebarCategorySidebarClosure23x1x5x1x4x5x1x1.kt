/*
 * Click action that selects the captured category by passing its id to onSelect.
 */
package com.zenvaria.tv.ui.screens.tv.live


internal class CategorySidebarCategorySidebarClosure23x1x5x1x4x5x1x1(
    private val onSelect: (String) -> Unit,
    private val cat: LiveCategory,
) : () -> Unit {
    override fun invoke() {
        onSelect(cat.id)
    }
}
