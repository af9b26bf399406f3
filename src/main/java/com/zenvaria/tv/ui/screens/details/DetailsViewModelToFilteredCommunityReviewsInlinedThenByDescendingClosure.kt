/*
 * Defers to the prior comparator and, only when it reports a tie, orders comments by likes
 * descending, so more-liked comments come first.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.api.TraktComment
import java.util.Comparator

class DetailsViewModelToFilteredCommunityReviewsInlinedThenByDescendingClosure(
    private val previous: Comparator<TraktComment>
) : Comparator<TraktComment> {
    override fun compare(o1: TraktComment, o2: TraktComment): Int {
        val prior = previous.compare(o1, o2)
        if (prior != 0) return prior
        return compareValues(o2.likes, o1.likes)
    }
}
