/*
 * Maps a list index to a key by calling key with the index and its element.
 */
package com.zenvaria.tv.ui.screens.tv

class TvScreenCategoryRailLambdaInlinedItemsIndexedClosure8x0x1(
    private val key: Function2<Int, Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
