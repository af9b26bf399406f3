package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicTrack

// Default content type of the indexed track items: none for every item.
class MusicScreenAlbumPageViewQ9LK7KLambdaInlinedItemsIndexedDefaultClosure0x0x2(private val items: List<MusicTrack>) : Function1<Int, Any?> {
    /**
     * The lookup still runs so that an out-of-range index throws here, as it does for a real
     * content type.
     */
    override fun invoke(index: Int): Any? = run { items[index]; null }
}
