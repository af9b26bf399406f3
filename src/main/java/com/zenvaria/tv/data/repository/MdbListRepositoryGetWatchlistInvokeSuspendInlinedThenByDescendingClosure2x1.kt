/*
 * Extends a supplied watchlist comparator with a second key, addedAt, which is consulted just for
 * pairs the first comparator ranks equal.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

import java.util.Comparator

class MdbListRepositoryGetWatchlistInvokeSuspendInlinedThenByDescendingClosure2x1<T>(comparator: Comparator<T>) :
    Comparator<T> {
    private val comparator: Comparator<T>

    init {
        this.comparator = comparator
    }

    override fun compare(a: T, b: T): Int {
        val result: Int = comparator.compare(a, b)
        // Nonzero results pass through unchanged, so addedAt can never reverse the wrapped order.
        if (result != 0) return result

        // On a tie, the most recently added item comes first.
        return compareValues((b as MediaItem).addedAt, (a as MediaItem).addedAt)
    }
}
