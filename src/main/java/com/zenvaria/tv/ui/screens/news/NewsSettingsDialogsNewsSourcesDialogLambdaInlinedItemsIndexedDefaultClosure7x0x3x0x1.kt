/*
 * Turns a key function of index and item into one of index alone, looking up the item at that
 * index.
 */
package com.zenvaria.tv.ui.screens.news

class NewsSettingsDialogsNewsSourcesDialogLambdaInlinedItemsIndexedDefaultClosure7x0x3x0x1(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
