/*
 * Gives every row index in the episode list the same content type, "episode", whatever episode
 * sits at that index.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Episode

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x2x1x1x1x0x2(
    private val items: List<Episode>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        items[index]
        return "episode"
    }
}
