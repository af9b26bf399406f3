/*
 * Click handler that sends the captured category's id to onSelect.
 */
package com.zenvaria.tv.ui.screens.tv.live

class CategorySidebarCategorySidebarClosure23x1x5x1x18x1x1(
    private val onSelect: (String) -> Unit,
    private val cat: LiveCategory
) : () -> Unit {
    override fun invoke() { onSelect(cat.id) }
}
