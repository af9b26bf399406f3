/*
 * Turns an index into a key by calling key with that index and its item.
 */
package com.zenvaria.tv.ui.screens.music

class TvMusicScreenTvAlbumPageFWhpE4ELambdaInlinedItemsIndexedDefaultClosure1x0x8x0x0x1(private val key: (Int, Any) -> Any, private val items: List<Any>) : (Int) -> Any { override fun invoke(index: Int): Any = key(index, items[index]) }
