/*
 * Compares watchlist media items by sourceOrder so that lower values sort first; equal values
 * compare as zero.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

import java.util.Comparator

class MdbListRepositoryGetWatchlistInvokeSuspendInlinedCompareByClosure2x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as MediaItem).sourceOrder, (b as MediaItem).sourceOrder)
    }
}
