package com.zenvaria.tv.ui.screens.watchlist

/**
 * Maps a grid index to the key of the indexed item at that position.
 */
class WatchlistScreenWatchlistScreenLambdaInlinedItemsIndexedDefaultClosure89x6x9x1x6x2x3x6x0x1(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * Unlike the plain variant, the key function also receives the position, so keys may depend on
     * index.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(index, items.get(index))
    }
}
