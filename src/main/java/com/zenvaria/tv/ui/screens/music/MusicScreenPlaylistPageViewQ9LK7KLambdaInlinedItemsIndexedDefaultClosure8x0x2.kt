/*
 * Yields null for every index, whether the element is null or not. It still reads items[index], so
 * an index outside items throws.
 */
package com.zenvaria.tv.ui.screens.music

class MusicScreenPlaylistPageViewQ9LK7KLambdaInlinedItemsIndexedDefaultClosure8x0x2(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        items[index]?.let { null }
}
