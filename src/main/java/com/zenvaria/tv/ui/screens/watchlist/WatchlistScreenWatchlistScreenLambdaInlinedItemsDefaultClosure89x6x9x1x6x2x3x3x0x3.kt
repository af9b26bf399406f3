package com.zenvaria.tv.ui.screens.watchlist

/**
 * Maps a grid index to the content type of the item at that position.
 */
class WatchlistScreenWatchlistScreenLambdaInlinedItemsDefaultClosure89x6x9x1x6x2x3x3x0x3(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Lets the grid reuse compositions between cells whose elements share a content type.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
