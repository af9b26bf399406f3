/*
 * Sorts shows by lastWatchedAt, newest first, by swapping the arguments to compareValues.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchedShow

// Orders shows by most recently watched first.
class TraktSyncServicePerformFullSyncInvokeSuspendInlinedSortedByDescendingClosure2x1 : Comparator<TraktWatchedShow> {
    /**
     * compareValues ranks null lowest, so shows with no lastWatchedAt sort last.
     */
    override fun compare(o1: TraktWatchedShow, o2: TraktWatchedShow): Int =
        compareValues(o2.lastWatchedAt, o1.lastWatchedAt)
}
