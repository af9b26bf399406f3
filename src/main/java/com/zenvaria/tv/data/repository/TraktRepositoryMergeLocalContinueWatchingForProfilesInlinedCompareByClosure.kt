package com.zenvaria.tv.data.repository

/**
 * Orders items by ascending updatedAtMs; null timestamps sort before any value, per compareValues.
 */
class TraktRepositoryMergeLocalContinueWatchingForProfilesInlinedCompareByClosure<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues((a as ContinueWatchingItem)?.updatedAtMs, (b as ContinueWatchingItem)?.updatedAtMs)
    }
