/*
 * Wraps a comparator so that items it ranks equal are then ordered by Review createdAt, newest
 * first; every compared item must be a Review or the cast throws.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Review

class DetailsViewModelLoadFilteredTmdbReviewsInlinedThenByDescendingClosure<T>(
    private val thisComparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = thisComparator.compare(a, b)
        // Ties are broken by creation date, newest first
        return if (primary != 0) primary else compareValues((b as Review).createdAt, (a as Review).createdAt)
    }
}
