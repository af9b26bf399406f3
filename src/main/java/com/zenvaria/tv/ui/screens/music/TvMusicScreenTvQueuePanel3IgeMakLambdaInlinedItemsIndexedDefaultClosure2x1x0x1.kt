/*
 * Builds the lazy list key for an index by passing that index and its track to the supplied key
 * function.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicTrack

class TvMusicScreenTvQueuePanel3IgeMakLambdaInlinedItemsIndexedDefaultClosure2x1x0x1(
    private val key: (Int, MusicTrack) -> Any,
    private val items: List<MusicTrack>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
