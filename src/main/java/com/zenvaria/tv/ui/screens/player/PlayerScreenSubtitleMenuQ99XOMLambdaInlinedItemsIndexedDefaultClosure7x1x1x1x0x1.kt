package com.zenvaria.tv.ui.screens.player

// Item key provider for the audio track list.
class PlayerScreenSubtitleMenuQ99XOMLambdaInlinedItemsIndexedDefaultClosure7x1x1x1x0x1(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Keys are built from both the position and the item, so the caller's key function
        // receives the same pair that itemsIndexed would pass.
        return key(index, items[index])
    }
}
