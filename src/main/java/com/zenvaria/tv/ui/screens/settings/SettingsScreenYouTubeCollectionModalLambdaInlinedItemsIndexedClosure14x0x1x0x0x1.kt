/*
 * Adapts a two-argument key function into a lookup by index that reads items[index].
 */
package com.zenvaria.tv.ui.screens.settings

class SettingsScreenYouTubeCollectionModalLambdaInlinedItemsIndexedClosure14x0x1x0x0x1(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
