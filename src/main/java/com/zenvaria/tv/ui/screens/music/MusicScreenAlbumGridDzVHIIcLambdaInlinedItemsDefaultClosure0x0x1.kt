package com.zenvaria.tv.ui.screens.music

// Default content type of the album grid items: none for every item.
object MusicScreenAlbumGridDzVHIIcLambdaInlinedItemsDefaultClosure0x0x1 : Function1<Any?, Nothing?> {
    /**
     * Returning null for every item puts all grid items in one content type, so any composition
     * can be reused for any album.
     */
    override fun invoke(item: Any?): Nothing? = null
}
