package com.zenvaria.tv.data.repository

/**
 * Sorts newest first by updatedAtMs by swapping the arguments, so null timestamps sort last.
 */
class TraktRepositoryMergeLocalContinueWatchingForProfilesInvokeSuspendLambdaInlinedSortedByDescendingClosure2x0x1<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues((b as ContinueWatchingItem)?.updatedAtMs, (a as ContinueWatchingItem)?.updatedAtMs)
    }
