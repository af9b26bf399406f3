/*
 * Index-based content-type adapter for the album grid that returns contentType applied to
 * items[index].
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum

class MusicScreenAlbumGridDzVHIIcLambdaInlinedItemsDefaultClosure0x0x4(
    private val contentType: (MusicAlbum) -> Any?,
    private val items: List<MusicAlbum>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
