/*
 * Breaks ties left by the prior comparator with the user's rating, highest first; a comment
 * without userStats is ranked as rating 0, so a rating of 7 sorts ahead of it.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.api.TraktComment
import java.util.Comparator

class DetailsViewModelToFilteredCommunityReviewsInlinedThenByDescendingClosure2(
    private val previous: Comparator<TraktComment>
) : Comparator<TraktComment> {
    override fun compare(o1: TraktComment, o2: TraktComment): Int {
        val priorComparison = previous.compare(o1, o2)
        if (priorComparison != 0) return priorComparison
        val rating1 = o1.userStats?.rating ?: 0
        val rating2 = o2.userStats?.rating ?: 0
        return compareValues(rating2, rating1)
    }
}
