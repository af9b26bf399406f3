package com.zenvaria.tv.ui.screens.watchlist

/**
 * Gives every media item in the grid the same content type.
 */
class WatchlistScreenWatchlistScreenLambdaInlinedItemsIndexedDefaultClosure89x6x9x1x6x2x3x6x0x3(
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // Reading the element keeps the index bounds check even though only a fixed type is
        // returned.
        items.get(index)
        return "WatchlistScreen.items"
    }
}
