/*
 * A suspend block that, when run in a coroutine scope, passes the grid state, the latest item
 * count and both focus index holders to restoreFocus, and leaves the scope argument unused.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class CategoryViewAllScreenCategoryViewAllContentObserverClosure2x1x1x1(
    private val gridState: LazyGridState,
    private val latestItemCount: State<Int>,
    private val lastFocusedIndex: MutableIntState,
    private val pendingFocusIndex: MutableIntState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The holders are passed themselves rather than their values, so restoreFocus reads
        // whatever is current when it runs.
        restoreFocus(gridState, latestItemCount, lastFocusedIndex, pendingFocusIndex)
    }
}
