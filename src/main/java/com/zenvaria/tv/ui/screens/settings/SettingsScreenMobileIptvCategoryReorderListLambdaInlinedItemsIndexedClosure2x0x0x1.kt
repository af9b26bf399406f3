/*
 * Adapts a per-item key function to an index-only one by reading items[index] and passing both.
 */
package com.zenvaria.tv.ui.screens.settings

class SettingsScreenMobileIptvCategoryReorderListLambdaInlinedItemsIndexedClosure2x0x0x1(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
