/*
 * Maps a list index to a key by calling key with the index and items[index].
 */
package com.zenvaria.tv.ui.screens.music

class MusicExtrasSyncedLyricsT042LqILambdaInlinedItemsIndexedDefaultClosure3x0x1(private val key: (Int, Any?) -> Any, private val items: List<Any>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(index, items.get(index))
}
