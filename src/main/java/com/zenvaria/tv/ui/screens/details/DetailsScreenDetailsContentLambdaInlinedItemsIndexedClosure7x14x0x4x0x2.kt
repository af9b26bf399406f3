/*
 * Gives every row index in the cast list the same content type, "cast", whatever member sits at
 * that index.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.CastMember

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x4x0x2(
    private val items: List<CastMember>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        items[index]
        return "cast"
    }
}
