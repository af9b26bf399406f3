/*
 * Returns null for every index; the item lookup only throws when the index is out of range.
 */
package com.zenvaria.tv.ui.screens.news

class NewsSettingsDialogsNewsSourcesDialogLambdaInlinedItemsIndexedDefaultClosure7x0x3x0x2(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
