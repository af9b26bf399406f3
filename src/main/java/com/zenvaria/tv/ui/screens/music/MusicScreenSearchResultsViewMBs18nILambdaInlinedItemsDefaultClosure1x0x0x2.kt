/*
 * Maps a list index to the key that key computes for that entry.
 */
package com.zenvaria.tv.ui.screens.music

class MusicScreenSearchResultsViewMBs18nILambdaInlinedItemsDefaultClosure1x0x0x2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
