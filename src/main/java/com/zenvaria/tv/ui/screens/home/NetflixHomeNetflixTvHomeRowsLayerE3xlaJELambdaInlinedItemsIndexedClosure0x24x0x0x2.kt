/*
 * Returns one of two content-type strings for each row, choosing the special one when the
 * row-special check finds the category special under isSpecialItem.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

class NetflixHomeNetflixTvHomeRowsLayerE3xlaJELambdaInlinedItemsIndexedClosure0x24x0x0x2(
    private val items: List<Category>,
    private val isSpecialItem: (MediaItem) -> Boolean
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        if (netflixRowIsSpecial(items[index], isSpecialItem)) "netflix_special_row" else "netflix_row"
}
