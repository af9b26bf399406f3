/*
 * Adapts an item-based key function to an index-based one. It looks up items[index] and returns
 * key applied to that item, and it throws for an out-of-range index.
 */
package com.zenvaria.tv.ui.screens.music

class TvMusicScreenTvSearchFU0evQELambdaInlinedItemsDefaultClosure1x2x0x0x0x0x0x2(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items.get(index)
        return key.invoke(item)
    }
}
