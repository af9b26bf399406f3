/*
 * Returns null for every valid index, since run on the non-null track yields null; an out-of-range
 * index throws.
 */
package com.zenvaria.tv.ui.screens.player

class PlayerScreenSubtitleMenuQ99XOMLambdaInlinedItemsIndexedDefaultClosure13x2x2x0x2(
    private val items: kotlin.collections.List<AudioTrackInfo>,
) : kotlin.Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = items[p1]?.run { null }
}
