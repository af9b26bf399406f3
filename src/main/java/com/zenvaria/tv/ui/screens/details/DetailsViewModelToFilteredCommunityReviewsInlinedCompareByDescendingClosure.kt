/*
 * Orders comments by review in descending order, the first key that the chained tie-break
 * comparators extend.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.api.TraktComment
import java.util.Comparator

class DetailsViewModelToFilteredCommunityReviewsInlinedCompareByDescendingClosure : Comparator<TraktComment> {
    override fun compare(o1: TraktComment, o2: TraktComment): Int =
        compareValues(o2.review, o1.review)
}
