/*
 * Turns a list position into a key by passing both the index and items[i] to key.
 */
package com.zenvaria.tv.ui.screens.settings

class SettingsScreenIptvCategoriesSettingsLambdaInlinedItemsIndexedClosure10x2x0x1(
    private val key: (Int, String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
