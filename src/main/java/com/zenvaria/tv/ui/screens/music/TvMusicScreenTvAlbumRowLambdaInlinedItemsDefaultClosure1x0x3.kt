/*
 * Turns an index into a content type by calling contentType on the item at it.
 */
package com.zenvaria.tv.ui.screens.music

class TvMusicScreenTvAlbumRowLambdaInlinedItemsDefaultClosure1x0x3(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
