package com.zenvaria.tv.data.repository

/**
 * When base ties, compares progress ascending, with null progress ahead of any value; otherwise
 * returns base's result unchanged.
 */
class TraktRepositoryMergeLocalContinueWatchingForProfilesInlinedThenByClosure2<T>(private val base: Comparator<T>) : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            val previousCompare = base.compare(a, b)
            return if (previousCompare != 0) previousCompare else compareValues((a as ContinueWatchingItem)?.progress, (b as ContinueWatchingItem)?.progress)
        }
    }
