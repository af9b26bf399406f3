/*
 * Runs the same visible-range pipeline as the paging watcher and sends each settled range to
 * VisibleRangeCollector, which reports it in global positions. currentVisibleRange is a State, so
 * the collector reads the newest callback at each emission. Empty layouts are dropped, and
 * repeated ranges are filtered out before the 150 ms debounce.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

internal class EpgGridEpgGridClosure21x1(
    private val channelListState: LazyListState,
    private val channelWindowOffset: Int,
    private val currentVisibleRange: State<(Int, Int) -> Unit>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        snapshotFlow {
            val visible = channelListState.layoutInfo.visibleItemsInfo
            val first = visible.firstOrNull()?.index ?: return@snapshotFlow null
            val last = visible.last().index
            first to last
        }
            .filterNotNull()
            .distinctUntilChanged()
            .debounce(150L)
            .collect(
                VisibleRangeCollector(
                    channelWindowOffset = channelWindowOffset,
                    currentVisibleRange = currentVisibleRange,
                ),
            )
    }
}
