/*
 * Orders reviews by rating with the highest first, and a missing rating counts as 0.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Review

class DetailsViewModelLoadFilteredTmdbReviewsInlinedCompareByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        ((b as Review).rating ?: 0f).compareTo(((a as Review).rating ?: 0f))
}
