/*
 * Watches the channel list's visible index range and passes it to ChannelWindowCollector for
 * paging. snapshotFlow re-reads layoutInfo when layout changes. An empty list yields null, which
 * is dropped, and repeated ranges are removed. Collection lasts until the calling coroutine is
 * cancelled. The offset, channel list and count stay fixed for this instance.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

internal class EpgGridEpgGridClosure20x1(
    private val channelListState: LazyListState,
    private val channelWindowOffset: Int,
    private val onRequestPreviousChannels: () -> Unit,
    private val channels: List<EnrichedChannel>,
    private val safeTotalChannelCount: Int,
    private val currentNextPage: State<() -> Unit>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        snapshotFlow {
            val visible = channelListState.layoutInfo.visibleItemsInfo
            val first = visible.firstOrNull()?.index ?: return@snapshotFlow null
            // visible is non-empty here because firstOrNull returned an item, so last() cannot
            // throw.
            val last = visible.last().index
            first to last
        }
            .filterNotNull()
            .distinctUntilChanged()
            .debounce(100L)
            .collect(
                ChannelWindowCollector(
                    channelWindowOffset = channelWindowOffset,
                    onRequestPreviousChannels = onRequestPreviousChannels,
                    channels = channels,
                    safeTotalChannelCount = safeTotalChannelCount,
                    currentNextPage = currentNextPage,
                ),
            )
    }
}
