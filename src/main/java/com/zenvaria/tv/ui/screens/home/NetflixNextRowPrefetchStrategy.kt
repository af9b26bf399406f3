/*
 * Prefetches just the one item after the last visible one in a lazy list, with at most one request
 * pending. Each layout update cancels the old request before it schedules a new index. Scroll
 * deltas and nested prefetch do nothing, and no custom scheduler is supplied.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListPrefetchScope
import androidx.compose.foundation.lazy.LazyListPrefetchStrategy
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState
import androidx.compose.foundation.lazy.layout.NestedPrefetchScope
import androidx.compose.foundation.lazy.layout.PrefetchScheduler

/**
 * Prefetches the row just after the last visible one, so it is composed
 * before D-pad navigation reaches it.
 */
@OptIn(ExperimentalFoundationApi::class)
internal class NetflixNextRowPrefetchStrategy : LazyListPrefetchStrategy {
    /**
     * Index of the pending request. -1 means none yet, and a match skips rescheduling on repeated
     * layout passes.
     */
    private var scheduledIndex = -1
    private var handle: LazyLayoutPrefetchState.PrefetchHandle? = null

    override fun LazyListPrefetchScope.onVisibleItemsUpdated(
        layoutInfo: LazyListLayoutInfo,
    ) {
        val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: return
        val nextIndex = lastVisibleIndex + 1
        // Example: last visible index 5 gives 6, which is skipped if 6 is already scheduled or the
        // list holds only 6 items.
        if (nextIndex == scheduledIndex || nextIndex >= layoutInfo.totalItemsCount) return
        handle?.cancel()
        scheduledIndex = nextIndex
        handle = schedulePrefetch(nextIndex, null)
    }

    override fun LazyListPrefetchScope.onScroll(
        delta: Float,
        layoutInfo: LazyListLayoutInfo,
    ) = Unit

    override fun NestedPrefetchScope.onNestedPrefetch(
        firstVisibleItemIndex: Int,
    ) = Unit

    override val prefetchScheduler: PrefetchScheduler? = null
}
