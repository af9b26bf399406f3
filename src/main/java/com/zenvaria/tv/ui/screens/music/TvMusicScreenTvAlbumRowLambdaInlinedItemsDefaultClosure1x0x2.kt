/*
 * Turns an index into a key by calling key on the item there.
 */
package com.zenvaria.tv.ui.screens.music

class TvMusicScreenTvAlbumRowLambdaInlinedItemsDefaultClosure1x0x2(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
