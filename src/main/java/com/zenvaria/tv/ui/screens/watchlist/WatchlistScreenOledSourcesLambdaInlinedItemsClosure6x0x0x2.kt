package com.zenvaria.tv.ui.screens.watchlist

/**
 * Turns a list position into the content type of the source item at that position, which may be
 * null.
 */
class WatchlistScreenOledSourcesLambdaInlinedItemsClosure6x0x0x2(
    private val contentType: (WatchlistSourceItem) -> Any?,
    private val items: List<WatchlistSourceItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
