/*
 * Index-based key adapter that returns key(items[index]), so keys must not repeat within one
 * shelf.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum

class HomeShelvesKeyFunction(
    private val key: (MusicAlbum) -> Any,
    private val items: List<MusicAlbum>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
