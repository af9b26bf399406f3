package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

/**
 * Orders items by ascending sourceOrder, casting each to MediaItem; null values sort first under
 * compareValues.
 */
class TraktRepositoryLibraryWatchlistInlinedCompareByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as MediaItem)?.sourceOrder, (b as MediaItem)?.sourceOrder)
}
