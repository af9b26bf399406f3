/*
 * Click handler that passes the captured child category's id to onSelect.
 */
package com.zenvaria.tv.ui.screens.tv.live

class CategorySidebarCategorySidebarClosure23x1x5x1x14x3x1x1(
    private val onSelect: (String) -> Unit,
    private val child: LiveCategory
) : () -> Unit {
    override fun invoke() { onSelect(child.id) }
}
