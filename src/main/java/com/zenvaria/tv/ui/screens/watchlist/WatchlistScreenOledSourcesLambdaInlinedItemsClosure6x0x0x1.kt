package com.zenvaria.tv.ui.screens.watchlist

/**
 * Turns a list position into the key of the source item at that position.
 */
class WatchlistScreenOledSourcesLambdaInlinedItemsClosure6x0x0x1(
    private val key: (WatchlistSourceItem) -> Any,
    private val items: List<WatchlistSourceItem>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
