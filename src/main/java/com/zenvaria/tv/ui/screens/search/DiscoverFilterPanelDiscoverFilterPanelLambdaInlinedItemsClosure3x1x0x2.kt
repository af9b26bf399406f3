/*
 * Returns contentType of the item at the given index; the result may be null.
 */
package com.zenvaria.tv.ui.screens.search

class DiscoverFilterPanelDiscoverFilterPanelLambdaInlinedItemsClosure3x1x0x2(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
