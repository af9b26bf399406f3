/*
 * Adapts an index-and-item key function to an index-based one. It looks up items[index] and passes
 * both the index and the item to key.
 */
package com.zenvaria.tv.ui.screens.music

class TvMusicScreenTvSearchFU0evQELambdaInlinedItemsIndexedDefaultClosure1x2x0x0x1(
    private val key: Function2<Int, Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items.get(index)
        return key.invoke(index, item)
    }
}
