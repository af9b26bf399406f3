/*
 * Returns null for every valid language group index, since run on the non-null pair yields null;
 * an out-of-range index throws.
 */
package com.zenvaria.tv.ui.screens.player

class PlayerScreenSubtitleMenuQ99XOMLambdaInlinedItemsIndexedDefaultClosure7x1x1x0x0x0x2(
    private val items: kotlin.collections.List<kotlin.Pair<String, kotlin.collections.List<kotlin.Pair<Int, com.zenvaria.tv.data.model.Subtitle>>>>,
) : kotlin.Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = items[p1]?.run { null }
}
