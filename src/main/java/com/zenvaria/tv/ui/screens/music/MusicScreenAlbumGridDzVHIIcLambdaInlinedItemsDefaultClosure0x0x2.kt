/*
 * Index-based key adapter for the album grid that returns key(items[index]); an index outside
 * items throws from List.get.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum

class MusicScreenAlbumGridDzVHIIcLambdaInlinedItemsDefaultClosure0x0x2(
    private val key: (MusicAlbum) -> Any,
    private val items: List<MusicAlbum>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
