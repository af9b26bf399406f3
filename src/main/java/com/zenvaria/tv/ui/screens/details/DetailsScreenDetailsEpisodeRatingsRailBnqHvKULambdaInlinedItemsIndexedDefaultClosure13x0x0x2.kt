/*
 * Maps every valid index to null; an index outside the list throws from the item lookup.
 */
package com.zenvaria.tv.ui.screens.details

class DetailsScreenDetailsEpisodeRatingsRailBnqHvKULambdaInlinedItemsIndexedDefaultClosure13x0x0x2(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
