/*
 * Turns a list position into key(items[index]). An index outside items throws from the lookup.
 */
package com.zenvaria.tv.ui.screens.music

class MusicScreenSearchAlbumRowLambdaInlinedItemsDefaultClosure0x0x0x2(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(items[index])
}
