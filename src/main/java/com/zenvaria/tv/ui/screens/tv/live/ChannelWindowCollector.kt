/*
 * Turns settled visible-row ranges into paging calls. Near the top of a window that starts past
 * position zero it asks for earlier channels. Near the bottom it asks for the next page while rows
 * remain beyond the window.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelWindowCollector(
    private val channelWindowOffset: Int,
    private val onRequestPreviousChannels: () -> Unit,
    private val channels: List<EnrichedChannel>,
    private val safeTotalChannelCount: Int,
    private val currentNextPage: State<() -> Unit>,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(range: Pair<Int, Int>) {
        val first = range.first
        val last = range.second
        if (first <= 30 && channelWindowOffset > 0) {
            onRequestPreviousChannels()
        }
        if (channels.isNotEmpty()) {
            // Rows left past the last visible one, in global positions. For example, offset 100,
            // last 49 and total 200 give 200 - 150 = 50.
            val remainingAfterWindow = safeTotalChannelCount - (channelWindowOffset + last + 1)
            // With 80 loaded channels, lastIndex is 79, so the next page is requested once last
            // reaches 49.
            if (last >= channels.lastIndex - 30 && remainingAfterWindow > 0) {
                currentNextPage.value.invoke()
            }
        }
    }
}
