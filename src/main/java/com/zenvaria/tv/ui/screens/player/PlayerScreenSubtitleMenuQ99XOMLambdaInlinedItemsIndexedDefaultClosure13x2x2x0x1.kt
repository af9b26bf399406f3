/*
 * Produces a row key by calling key with the index and the audio track at that index; an
 * out-of-range index throws.
 */
package com.zenvaria.tv.ui.screens.player

class PlayerScreenSubtitleMenuQ99XOMLambdaInlinedItemsIndexedDefaultClosure13x2x2x0x1(
    private val key: (Int, AudioTrackInfo) -> Any,
    private val items: kotlin.collections.List<AudioTrackInfo>,
) : kotlin.Function1<Int, Any> {
    override fun invoke(p1: Int): Any = key(
        p1,
        items[p1],
    )
}
