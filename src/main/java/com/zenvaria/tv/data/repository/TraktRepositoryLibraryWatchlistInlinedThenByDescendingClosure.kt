package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

/**
 * When base ties, orders by addedAt newest first by swapping the arguments; an item with null
 * addedAt therefore sorts after any dated one.
 */
class TraktRepositoryLibraryWatchlistInlinedThenByDescendingClosure<T>(private val base: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = base.compare(a, b)
        return if (previousCompare != 0) previousCompare else compareValues((b as MediaItem)?.addedAt, (a as MediaItem)?.addedAt)
    }
}
