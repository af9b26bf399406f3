/*
 * Orders candidates by lastActivityAt descending, since swapping b and a puts the most recent
 * activity first.
 */
package com.zenvaria.tv.data.repository

class TraktRepositoryGetMdbListContinueWatchingInlinedSortedByDescendingClosure2 : Comparator<ContinueWatchingCandidate> {
    override fun compare(a: ContinueWatchingCandidate, b: ContinueWatchingCandidate): Int =
        compareValues(b.lastActivityAt, a.lastActivityAt)
}
