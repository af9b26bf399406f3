/*
 * Reports each visible range in global positions by adding channelWindowOffset to both ends. For
 * example, rows 3..12 with offset 200 become 203..212.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class VisibleRangeCollector(
    private val channelWindowOffset: Int,
    private val currentVisibleRange: State<(Int, Int) -> Unit>,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(range: Pair<Int, Int>) {
        val first = range.first
        val last = range.second
        // The callback is read from State on each emission, so the latest lambda is the one
        // called.
        val fn = currentVisibleRange.value
        fn(first + channelWindowOffset, last + channelWindowOffset)
    }
}
