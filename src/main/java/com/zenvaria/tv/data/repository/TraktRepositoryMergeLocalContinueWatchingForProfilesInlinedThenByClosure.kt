package com.zenvaria.tv.data.repository

/**
 * When base ties, compares resumePositionSeconds ascending, so the smaller resume position comes
 * first and nulls come before any value.
 */
class TraktRepositoryMergeLocalContinueWatchingForProfilesInlinedThenByClosure<T>(private val base: Comparator<T>) : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            val previousCompare = base.compare(a, b)
            return if (previousCompare != 0) previousCompare else compareValues((a as ContinueWatchingItem)?.resumePositionSeconds, (b as ContinueWatchingItem)?.resumePositionSeconds)
        }
    }
