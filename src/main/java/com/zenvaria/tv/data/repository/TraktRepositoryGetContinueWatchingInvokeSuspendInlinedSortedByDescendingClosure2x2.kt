/*
 * Casts both arguments to ContinueWatchingCandidate and compares b's lastActivityAt with a's, so
 * the larger value sorts first.
 */
package com.zenvaria.tv.data.repository

// Orders candidates newest first by last activity.
class TraktRepositoryGetContinueWatchingInvokeSuspendInlinedSortedByDescendingClosure2x2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as ContinueWatchingCandidate).lastActivityAt,
            (a as ContinueWatchingCandidate).lastActivityAt
        )
}
