/*
 * Gives every row index in the episode rail the same content type, "DetailsScreen.episodes",
 * whatever episode sits at that index.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Episode

class DetailsScreenDetailsEpisodeRailEXZ4JBQLambdaInlinedItemsIndexedClosure2x0x0x0x2(
    private val items: List<Episode>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        items[index]
        return "DetailsScreen.episodes"
    }
}
