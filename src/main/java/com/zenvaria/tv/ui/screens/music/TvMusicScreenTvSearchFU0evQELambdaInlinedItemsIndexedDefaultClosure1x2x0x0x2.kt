/*
 * Content-type lookup that reads items[index], which throws for an out-of-range index, and then
 * always returns null.
 */
package com.zenvaria.tv.ui.screens.music

class TvMusicScreenTvSearchFU0evQELambdaInlinedItemsIndexedDefaultClosure1x2x0x0x2(
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items.get(index)
        return null
    }
}
