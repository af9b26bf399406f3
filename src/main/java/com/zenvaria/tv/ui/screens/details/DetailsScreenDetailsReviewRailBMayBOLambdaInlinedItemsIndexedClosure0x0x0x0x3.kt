/*
 * Renders one review card for a given index of a lazy review rail, passing the review and whether
 * it is focused.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zenvaria.tv.data.model.Review
import com.zenvaria.tv.ui.focus.FocusSection

class DetailsScreenDetailsReviewRailBMayBOLambdaInlinedItemsIndexedClosure0x0x0x0x3(
    private val items: List<Review>,
    private val focusSectionForUi: FocusSection,
    private val reviewIndex: Int
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val review = items[index]
        // Focus comes from plain values captured at construction: only the card at reviewIndex is
        // focused, and only while the section is REVIEWS.
        val isFocused = focusSectionForUi == FocusSection.REVIEWS && index == reviewIndex
        ReviewCard(
            review = review,
            isFocused = isFocused
        )
    }
}
