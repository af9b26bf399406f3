/*
 * Orders media items by ascending sourceOrder; equal values compare as 0, so a following
 * comparator can settle the tie.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

class TraktRepositoryGetWatchlistSyncResultWithAuthStateInlinedCompareByClosure : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int =
        compareValues(a.sourceOrder, b.sourceOrder)
}
