/*
 * Content-type lookup that returns null for every index, after reading items[index] so a bad index
 * still fails.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicTrack

class TvMusicScreenTvQueuePanel3IgeMakLambdaInlinedItemsIndexedDefaultClosure2x1x0x2(
    private val items: List<MusicTrack>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
