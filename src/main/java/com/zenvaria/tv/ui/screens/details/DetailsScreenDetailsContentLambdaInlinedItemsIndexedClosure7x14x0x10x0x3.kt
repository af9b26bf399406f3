/*
 * Draws the review at a given index as a card, always passing false as the card's second argument;
 * no focus or click state is wired here.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zenvaria.tv.data.model.Review

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x10x0x3(
    private val items: List<Review>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val review = items[index]
        ReviewCard(review, false)
    }
}
