/*
 * Play callback for a channel within an event. It acts only when the event is on air or scheduled
 * now, and only when the channel is available at that moment or listed in possibleIds. It then
 * dismisses the selection and hands off to onPlayFromEvent, or to onPlay when that is null.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.IptvChannel

internal class SportsGuidePaneSportsGuidePaneClosure15x11x5x7x1x3x2x1(
    private val event: SportsGuideEvent?,
    private val possibleIds: HashSet<String>,
    private val channel: IptvChannel,
    private val onPlayFromEvent: ((SportsGuideEvent, IptvChannel, List<IptvChannel>) -> Unit)?,
    private val sourceChannels: List<IptvChannel>,
    private val onPlay: (IptvChannel) -> Unit,
    private val selected: MutableState<SportsGuideEvent?>,
) : () -> Unit {
    override fun invoke() {
        val live = event ?: return
        val now = System.currentTimeMillis()
        // now is read once, so both checks and availableChannels judge the same instant.
        if (!live.isOnAir(now) && !live.isScheduledNow(now)) return
        val available = live.availableChannels(now)
        val allowed = available.any { it.id == channel.id } || possibleIds.contains(channel.id)
        if (!allowed) return

        dismiss(selected)
        if (onPlayFromEvent != null) onPlayFromEvent(live, channel, sourceChannels) else onPlay(channel)
    }
}
