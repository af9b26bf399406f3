/*
 * Gives null for every index, after reading items[index], which throws when out of range.
 */
package com.zenvaria.tv.ui.screens.music

class MusicScreenSearchResultsViewMBs18nILambdaInlinedItemsIndexedDefaultClosure1x0x0x2(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
