/*
 * Turns a position into key(index, items[index]), so the key function receives both the position
 * and the element.
 */
package com.zenvaria.tv.ui.screens.music

class MusicScreenPlaylistPageViewQ9LK7KLambdaInlinedItemsIndexedDefaultClosure8x0x1(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
