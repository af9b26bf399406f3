/*
 * Renders one guide channel row for a lazy list. It reads the channel at the index and looks up
 * its now/next entry by channel id. It builds the upcoming programs and the focus, playing and
 * favorite flags, then passes them to GuideChannelRow with the shared time window and the current
 * time.
 */
package com.zenvaria.tv.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram

class TvScreenGuidePanelLambdaInlinedItemsIndexedClosure5x1x0x3(
    private val items: List<Any>,
    private val guideFocused: Boolean,
    private val focusedChannelIndex: Int,
    private val nowNext: Map<String, IptvNowNext>,
    private val playingChannelId: String?,
    private val favoriteChannels: Set<String>,
    private val windowStart: Long,
    private val windowEnd: Long,
    private val nowRatio: Float,
    private val isMobile: Boolean,
    private val onChannelClick: Function1<Int, Unit>,
    private val now: MutableState<Long>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index] as IptvChannel
        val focused = guideFocused && index == focusedChannelIndex
        val next = nowNext[channel.id]
        // Recomputed only when this channel's entry changes. The order is next, then later, then
        // upcoming. A missing entry yields an empty list. distinctBy keeps the first copy, so next
        // wins over a duplicate in upcoming.
        val upcomingPrograms = remember(next) {
            val allUpcoming = buildList<IptvProgram> {
                next?.next?.let { add(it) }
                next?.later?.let { add(it) }
                next?.upcoming?.let { addAll(it) }
            }
            // Drop programs that share the same start and end time
            allUpcoming.distinctBy { "${it.startUtcMillis}-${it.endUtcMillis}" }
        }
        // With no entry for the channel, recent is empty and nowProgram is null.
        val recentPrograms = next?.recent ?: emptyList()
        val nowProgram = next?.now
        val isPlaying = channel.id == playingChannelId
        val isFavorite = favoriteChannels.contains(channel.id)
        // An unfocused row still has context while its channel is playing.
        val hasContext = focused || channel.id == playingChannelId
        // Reading now.value here subscribes the row to the clock state, so it recomposes when the
        // time changes.
        val nowTime = now.value
        // The click lambda is rebuilt when the callback or the index changes, so clicks always
        // report the current position.
        val onClick = remember(onChannelClick, index) { { onChannelClick.invoke(index); Unit } }
        GuideChannelRow(
            channel,
            recentPrograms,
            nowProgram,
            upcomingPrograms,
            focused,
            isPlaying,
            isFavorite,
            hasContext,
            windowStart,
            windowEnd,
            nowTime,
            nowRatio,
            isMobile,
            onClick,
        )
    }
}
