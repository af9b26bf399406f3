/*
 * Re-aligns the list so the target row comes first, jumping there without animation when the list
 * has drifted.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class NetflixHomeNetflixTvHomeRowsLayerClosure1x2x1(
    private val listState: LazyListState,
    private val targetIndex: Int,
    private val appliedTarget: MutableIntState,
    private val verticalAnimating: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // It acts only after a target has been applied and while neither the row animation nor any
        // scroll is running, so it does not interrupt those scrolls.
        if (
            appliedTarget.intValue >= 0 &&
            !verticalAnimating.value &&
            !listState.isScrollInProgress &&
            listState.firstVisibleItemIndex != targetIndex
        ) {
            listState.scrollToItem(index = targetIndex, scrollOffset = 0)
        }
    }
}
