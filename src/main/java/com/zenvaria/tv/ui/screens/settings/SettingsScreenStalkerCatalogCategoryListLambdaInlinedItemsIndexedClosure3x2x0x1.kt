/*
 * Turns an index-and-item key function into an index-only one, so index 2 yields key(2, items[2]).
 */
package com.zenvaria.tv.ui.screens.settings

class SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x2x0x1(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException.
        return key(index, items[index])
    }

}
