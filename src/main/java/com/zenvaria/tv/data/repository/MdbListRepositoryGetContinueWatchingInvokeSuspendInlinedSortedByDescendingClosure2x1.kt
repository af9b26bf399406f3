/*
 * Orders continue-watching items newest first by comparing b's updatedAtMs before a's, so larger
 * timestamps sort earlier.
 */
package com.zenvaria.tv.data.repository

import java.util.Comparator

class MdbListRepositoryGetContinueWatchingInvokeSuspendInlinedSortedByDescendingClosure2x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (b as ContinueWatchingItem).updatedAtMs,
            (a as ContinueWatchingItem).updatedAtMs
        )
    }
}
