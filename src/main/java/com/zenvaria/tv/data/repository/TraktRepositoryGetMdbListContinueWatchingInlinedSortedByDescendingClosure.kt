/*
 * Orders show progress entries newest first, since swapping b and a puts a larger lastWatchedAtMs
 * earlier.
 */
package com.zenvaria.tv.data.repository

class TraktRepositoryGetMdbListContinueWatchingInlinedSortedByDescendingClosure : Comparator<MdbShowWatchedProgress> {
    override fun compare(a: MdbShowWatchedProgress, b: MdbShowWatchedProgress): Int =
        compareValues(b.lastWatchedAtMs, a.lastWatchedAtMs)
}
