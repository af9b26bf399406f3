/*
 * Item function that returns null for every input, whatever the item.
 */
package com.zenvaria.tv.ui.screens.music

object MusicScreenSearchResultsViewMBs18nILambdaInlinedItemsDefaultClosure1x0x0x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
