/*
 * Casts the element at an index to IptvChannel and returns "guide_channel_row" for every index.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvChannel

class TvScreenGuidePanelLambdaInlinedItemsIndexedClosure5x1x0x2(
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        items[index] as IptvChannel
        return "guide_channel_row"
    }
}
