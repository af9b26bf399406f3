/*
 * Maps a list index to the content type that contentType assigns to that entry.
 */
package com.zenvaria.tv.ui.screens.music

class MusicScreenSearchResultsViewMBs18nILambdaInlinedItemsDefaultClosure1x0x0x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
