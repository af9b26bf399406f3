/*
 * Gives the lazy list a key for an index by applying key to that entry of items.
 */
package com.zenvaria.tv.ui.screens.tv.live

class SearchOverlaySearchOverlayLambdaInlinedItemsClosure18x1x1x0x1(
    private val key: (SearchResult) -> Any,
    private val items: List<SearchResult>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
