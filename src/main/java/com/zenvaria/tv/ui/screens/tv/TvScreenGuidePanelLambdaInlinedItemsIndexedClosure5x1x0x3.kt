package com.zenvaria.tv.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram

import unnamed.ComposableItemContent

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
) : ComposableItemContent<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var mask = changed
        val activeComposer = composer
        if ((changed and 6) == 0) {
            mask = mask or if (activeComposer.changed(scope)) 4 else 2
        }
        if ((changed and 48) == 0) {
            mask = mask or if (activeComposer.changed(index)) 32 else 16
        }
        if (activeComposer.shouldExecute((mask and 147) != 146, mask and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, mask, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            val channel = items[index] as IptvChannel
            activeComposer.startReplaceGroup(-823692175)
            val focused = guideFocused && index == focusedChannelIndex
            val next = nowNext[channel.id]
            // The upcoming list is recomputed only when this channel's now/next data changes.
            val nextChanged = activeComposer.changed(next)
            var upcomingPrograms = activeComposer.rememberedValue()
            if (nextChanged || upcomingPrograms === Composer.Empty) {
                // Order is next, then later, then the rest of upcoming; if one of them is null it
                // is left out.
                val allUpcoming = buildList<IptvProgram> {
                    next?.next?.let { add(it) }
                    next?.later?.let { add(it) }
                    next?.upcoming?.let { addAll(it) }
                }
                // Drop programs that share the same start and end time
                upcomingPrograms = allUpcoming.distinctBy { "${it.startUtcMillis}-${it.endUtcMillis}" }
                activeComposer.updateRememberedValue(upcomingPrograms)
            }
            upcomingPrograms as List<IptvProgram>
            val recentPrograms = next?.recent ?: emptyList()
            val nowProgram = next?.now
            val isPlaying = channel.id == playingChannelId
            val isFavorite = favoriteChannels.contains(channel.id)
            // Rows that are focused or currently playing count as having context.
            val hasContext = focused || channel.id == playingChannelId
            val start = windowStart
            val end = windowEnd
            // Reading the state here makes the row recompose whenever now changes.
            val nowTime = now.value
            val ratio = nowRatio
            val mobile = isMobile
            // The click lambda is rebuilt when the callback changes or the index changed or is
            // uncertain, so clicks always report the current position.
            val keyChanged = activeComposer.changed(onChannelClick) or
                ((((mask and 112) xor 48) > 32 && activeComposer.changed(index)) || (mask and 48) == 32)
            var onClick = activeComposer.rememberedValue()
            if (keyChanged || onClick === Composer.Empty) {
                onClick = { onChannelClick.invoke(index); Unit }
                activeComposer.updateRememberedValue(onClick)
            }
            onClick as Function0<Unit>
            GuideChannelRow(
                channel,
                recentPrograms,
                nowProgram,
                upcomingPrograms,
                focused,
                isPlaying,
                isFavorite,
                hasContext,
                start,
                end,
                nowTime,
                ratio,
                mobile,
                onClick,
                activeComposer,
                0,
                0,
                0,
            )
            activeComposer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            activeComposer.skipToGroupEnd()
        }
    }
}
