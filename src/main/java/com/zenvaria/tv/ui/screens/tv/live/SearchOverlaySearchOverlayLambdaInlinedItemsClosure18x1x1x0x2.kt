/*
 * Gives the lazy list a content type for an index by applying contentType to that entry of items.
 */
package com.zenvaria.tv.ui.screens.tv.live

class SearchOverlaySearchOverlayLambdaInlinedItemsClosure18x1x1x0x2(
    private val contentType: (SearchResult) -> Any?,
    private val items: List<SearchResult>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
