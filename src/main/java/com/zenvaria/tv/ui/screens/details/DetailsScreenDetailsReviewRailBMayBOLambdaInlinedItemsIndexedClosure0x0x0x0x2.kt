/*
 * Returns one fixed string for every index. The cast throws ClassCastException if the item at that
 * index is not a Review.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Review

class DetailsScreenDetailsReviewRailBMayBOLambdaInlinedItemsIndexedClosure0x0x0x0x2(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index] as Review
        return "DetailsScreen.reviews"
    }
}
