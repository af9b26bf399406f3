/*
 * Index-based key adapter for the track list; the key function also receives the position, as
 * key(index, items[index]).
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicTrack

class MusicScreenAlbumPageViewQ9LK7KLambdaInlinedItemsIndexedDefaultClosure0x0x1(
    private val key: (Int, MusicTrack) -> Any,
    private val items: List<MusicTrack>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
