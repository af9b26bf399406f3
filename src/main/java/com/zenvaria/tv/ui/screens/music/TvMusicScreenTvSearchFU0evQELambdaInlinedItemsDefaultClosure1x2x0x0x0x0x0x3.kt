/*
 * Adapts an item-based content-type function to an index-based one. It looks up items[index] and
 * returns contentType of that item, which may be null.
 */
package com.zenvaria.tv.ui.screens.music

class TvMusicScreenTvSearchFU0evQELambdaInlinedItemsDefaultClosure1x2x0x0x0x0x0x3(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items.get(index)
        return contentType.invoke(item)
    }
}
