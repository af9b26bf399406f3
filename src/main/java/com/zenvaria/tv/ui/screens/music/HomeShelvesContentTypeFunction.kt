/*
 * Turns a per-album content-type function into the index-based form lazy lists call, applying it
 * to items[index].
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum

class HomeShelvesContentTypeFunction(
    private val contentType: (MusicAlbum) -> Any?,
    private val items: List<MusicAlbum>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
