package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchedShow

// Orders shows newest first by last watched time, falling back to last updated time.
class TraktRepositoryGetContinueWatchingInvokeSuspendInlinedSortedByDescendingClosure2x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val second = b as TraktWatchedShow
        val first = a as TraktWatchedShow
        // Arguments are swapped to sort descending; a show with neither timestamp compares as the
        // empty string and sorts last.
        return compareValues(
            second.lastWatchedAt ?: second.lastUpdatedAt ?: "",
            first.lastWatchedAt ?: first.lastUpdatedAt ?: ""
        )
    }
}
