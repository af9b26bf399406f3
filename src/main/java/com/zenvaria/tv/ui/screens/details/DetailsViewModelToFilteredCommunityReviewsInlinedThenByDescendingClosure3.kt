/*
 * Breaks ties left by the prior comparator by createdAt in descending order, so with
 * chronologically ordered values the newest comment comes first.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.api.TraktComment
import java.util.Comparator

class DetailsViewModelToFilteredCommunityReviewsInlinedThenByDescendingClosure3(
    private val previous: Comparator<TraktComment>
) : Comparator<TraktComment> {
    override fun compare(o1: TraktComment, o2: TraktComment): Int {
        val priorComparison = previous.compare(o1, o2)
        if (priorComparison != 0) return priorComparison
        return compareValues(o2.createdAt, o1.createdAt)
    }
}
