/*
 * Click handler that passes the captured grandchild category's id to onSelect.
 */
package com.zenvaria.tv.ui.screens.tv.live

class CategorySidebarCategorySidebarClosure23x1x5x1x3x3x3x1x1(
    private val onSelect: (String) -> Unit,
    private val grandchild: LiveCategory
) : () -> Unit {
    override fun invoke() { onSelect(grandchild.id) }
}
