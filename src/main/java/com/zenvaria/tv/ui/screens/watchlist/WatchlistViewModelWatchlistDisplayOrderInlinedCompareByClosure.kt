/*
 * Compares media items by sourceOrder through compareValues, which ranks null ahead of any value;
 * a zero result leaves tie-breaking to whatever wraps this comparator.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem

/** Ascending sourceOrder. */
class WatchlistViewModelWatchlistDisplayOrderInlinedCompareByClosure : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int =
        compareValues(a.sourceOrder, b.sourceOrder)
}
