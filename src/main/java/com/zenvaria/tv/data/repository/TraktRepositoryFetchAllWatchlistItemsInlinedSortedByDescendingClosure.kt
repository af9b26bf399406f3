/*
 * Orders watchlist items newest first by comparing listedAt in reverse, with nulls sorting last;
 * each element is cast to TraktWatchlistItem.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchlistItem
import java.util.Comparator

class TraktRepositoryFetchAllWatchlistItemsInlinedSortedByDescendingClosure<T> : Comparator<T> {
        override fun compare(lhs: T, rhs: T): Int {
            return compareValues((rhs as TraktWatchlistItem).listedAt, (lhs as TraktWatchlistItem).listedAt)
        }
}
