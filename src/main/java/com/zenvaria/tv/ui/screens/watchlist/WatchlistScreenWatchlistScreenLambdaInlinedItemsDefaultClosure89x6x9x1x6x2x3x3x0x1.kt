package com.zenvaria.tv.ui.screens.watchlist

/**
 * Maps a grid index to the key of the item at that position.
 */
class WatchlistScreenWatchlistScreenLambdaInlinedItemsDefaultClosure89x6x9x1x6x2x3x3x0x1(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * The index must be within items; the caller's key function then decides identity for the
     * element at that index.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
