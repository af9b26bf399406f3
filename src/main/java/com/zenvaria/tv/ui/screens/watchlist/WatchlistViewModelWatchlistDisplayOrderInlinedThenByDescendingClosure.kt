/*
 * Extends a given MediaItem comparator with a tie-break on addedAt in descending order, done by
 * swapping the arguments to compareValues. For example, with equal primary keys and addedAt values
 * of 200 and 100, the item with 200 sorts first.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem

class WatchlistViewModelWatchlistDisplayOrderInlinedThenByDescendingClosure(
    private val comparator: Comparator<MediaItem>
) : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int {
        val primary = comparator.compare(a, b)
        if (primary != 0) return primary
        // Break ties by addedAt, newest first
        return compareValues(b.addedAt, a.addedAt)
    }
}
