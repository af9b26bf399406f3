package com.zenvaria.tv.ui.screens.player

// Content type provider for the audio track list; every item has no content type.
class PlayerScreenSubtitleMenuQ99XOMLambdaInlinedItemsIndexedDefaultClosure7x1x1x1x0x2(
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The item is still read, so an out-of-range index throws here just as it would in the key
        // provider.
        items[index]
        return null
    }
}
