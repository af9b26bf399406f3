/*
 * Draws one lazy-list item for a group of addon events. It decides whether the group counts as
 * live and builds a play callback tied to the selected-event state. It passes both to
 * SportsAddonSourceRow, along with the stream resolver and an initial focus target that only one
 * group can receive.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream

class SportsGuidePaneSportsGuidePaneLambdaInlinedItemsClosure121x14x10x7x0x3(
    private val items: List<List<SportsAddonEvent>>,
    private val canOpenChannel: Boolean,
    private val resolveAddon: suspend (SportsAddonEvent) -> List<SportsAddonStream>,
    private val sourceChannels: List<IptvChannel>,
    private val addonGroups: List<List<SportsAddonEvent>>,
    private val initialFocus: FocusRequester,
    private val onPlayAddon: (SportsAddonEvent, SportsAddonStream) -> Unit,
    private val now: Long,
    private val selectedState: MutableState<SportsGuideEvent?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val events = items[index]
        // Openable (or something live) and at least one event has already started.
        val live = (canOpenChannel || events.any { it.isLive(now) }) &&
            events.any { event ->
                val startsAt = event.startsAt
                // Example: with canOpenChannel false, a group whose only event is not live and
                // starts after now fails the first test, so live is false. With canOpenChannel
                // true and one event whose startsAt is null, live is true.
                startsAt == null || startsAt <= now
            }
        // Rebuilt only when onPlayAddon changes; the callback also receives selectedState, which
        // is not a key.
        val onPlayStream = remember(onPlayAddon) {
            SportsGuidePaneSportsGuidePaneClosure15x11x5x7x1x6x3x1(onPlayAddon, selectedState)
        }
        SportsAddonSourceRow(
            events,
            live,
            resolveAddon,
            if (sourceChannels.isEmpty() && events === addonGroups.firstOrNull()) {
                // Only the group that is the very same list object as the first entry of
                // addonGroups (identity, not equality) gets initialFocus, and only when
                // sourceChannels is empty; every other group gets null.
                initialFocus
            } else {
                null
            },
            onPlayStream,
        )
    }
}
