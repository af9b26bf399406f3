/*
 * Applies the supplied comparator first and, only when it returns 0, breaks the tie by addedAt
 * descending, so newer additions come earlier.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

class TraktRepositoryGetWatchlistSyncResultWithAuthStateInlinedThenByDescendingClosure(
    private val primarySortComparator: Comparator<MediaItem>
) : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int =
        primarySortComparator.compare(a, b)
            .takeIf { it != 0 }
            ?: compareValues(b.addedAt, a.addedAt)
}
