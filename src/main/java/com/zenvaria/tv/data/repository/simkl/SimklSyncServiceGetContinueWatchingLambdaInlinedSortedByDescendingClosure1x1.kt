/*
 * Orders continue-watching items by updatedAtMs, largest first.
 */
package com.zenvaria.tv.data.repository.simkl

import com.zenvaria.tv.data.repository.ContinueWatchingItem
import java.util.Comparator

class SimklSyncServiceGetContinueWatchingLambdaInlinedSortedByDescendingClosure1x1<T> :
    Comparator<ContinueWatchingItem> {
    // Most recently updated items come first.
    override fun compare(o1: ContinueWatchingItem, o2: ContinueWatchingItem): Int {
        // The arguments are swapped relative to a normal ascending comparison, which reverses the
        // order.
        return compareValues(o2.updatedAtMs, o1.updatedAtMs)
    }
}
