/*
 * Reads items at the index, which throws if out of range, then returns null.
 */
package com.zenvaria.tv.ui.screens.music

class TvMusicScreenTvAlbumPageFWhpE4ELambdaInlinedItemsIndexedDefaultClosure1x0x8x0x0x2(private val items: List<Any>) : (Int) -> Any? { override fun invoke(index: Int): Any? { items[index]; return null } }
