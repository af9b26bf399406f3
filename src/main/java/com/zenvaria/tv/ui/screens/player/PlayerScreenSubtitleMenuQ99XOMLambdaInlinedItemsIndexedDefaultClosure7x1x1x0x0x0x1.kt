/*
 * Produces a row key by calling key with the index and the language name with its subtitle pairs
 * at that index; an out-of-range index throws.
 */
package com.zenvaria.tv.ui.screens.player

class PlayerScreenSubtitleMenuQ99XOMLambdaInlinedItemsIndexedDefaultClosure7x1x1x0x0x0x1(
    private val key: (Int, kotlin.Pair<String, kotlin.collections.List<kotlin.Pair<Int, com.zenvaria.tv.data.model.Subtitle>>>) -> Any,
    private val items: kotlin.collections.List<kotlin.Pair<String, kotlin.collections.List<kotlin.Pair<Int, com.zenvaria.tv.data.model.Subtitle>>>>,
) : kotlin.Function1<Int, Any> {
    override fun invoke(p1: Int): Any = key(
        p1,
        items[p1],
    )
}
