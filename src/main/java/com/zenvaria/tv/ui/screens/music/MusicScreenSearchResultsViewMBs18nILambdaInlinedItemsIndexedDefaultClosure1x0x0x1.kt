/*
 * Turns an index into a key by passing both the index and the entry at that index to key.
 */
package com.zenvaria.tv.ui.screens.music

class MusicScreenSearchResultsViewMBs18nILambdaInlinedItemsIndexedDefaultClosure1x0x0x1(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
