/*
 * Draws one row of the sports guide channel list for the lazy list entry at the given index. The
 * row's focus flag is remembered per item. It drives the border, the tinted background and the
 * trailing icon. Only the first row attaches initialFocus, so requesting that focus lands on the
 * top channel. A click goes to a remembered handler that receives the event, the
 * possible-broadcast ids, both channel lists, both play callbacks and selectedState.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel
import java.util.HashSet
import java.util.Locale

/**
 * Row content for one channel in the sports guide channel list: logo, name,
 * provider and match hint, quality and language badges, and a play/chevron icon.
 */
internal class SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x14x10x7x0x3(
    private val items: List<IptvChannel>,
    private val narrow: Boolean,
    private val initialFocus: FocusRequester,
    private val canOpenChannel: Boolean,
    private val event: SportsGuideEvent?,
    private val possibleIds: HashSet<String>,
    private val onPlayFromEvent: ((SportsGuideEvent, IptvChannel, List<IptvChannel>) -> Unit)?,
    private val sourceChannels: List<IptvChannel>,
    private val onPlay: Function1<IptvChannel, Unit>,
    private val providerNames: Map<String, String>,
    private val rememberedId: String?,
    private val selectedState: MutableState<SportsGuideEvent?>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the lazy list, so it must be within items; a wider index throws.
        val channel = items[index]
        val channelFocused = remember { mutableStateOf(false) }
        // Touch-sized rows get a taller minimum height when narrow, 48dp against 40dp.
        val base = Modifier
            .fillMaxWidth()
            .heightIn(min = if (narrow) 48.dp else 40.dp)
            .clip(RoundedCornerShape(8.dp))
            .then(if (index == 0) Modifier.focusRequester(initialFocus) else Modifier)
        // The focus highlight is drawn after the clip, so the border and tint follow the 8dp
        // rounded corners.
        val background = base
            .border(
                2.dp,
                if (channelFocused.value) Color.White else Color.Transparent,
                RoundedCornerShape(8.dp),
            )
            .background(
                if (channelFocused.value) Color.White.copy(alpha = 0.12f) else Color.Transparent,
            )
        // The focus handler is created once per item without keys and is handed channelFocused,
        // the only state the border, background and icon read.
        val onFocusChanged = remember {
            SportsGuidePaneSportsGuidePaneClosure15x11x5x7x1x3x1x1(channelFocused)
        }
        // Rows that can't open a channel still take focus, without being clickable.
        val focusBase = background
            .onFocusChanged(onFocusChanged)
            .focusable(enabled = !canOpenChannel)
        // The click handler is rebuilt whenever any keyed input changes, so a click never uses a
        // stale event or channel list.
        val clickHandler = remember(event, channel, possibleIds, onPlayFromEvent, sourceChannels, onPlay) {
            SportsGuidePaneSportsGuidePaneClosure15x11x5x7x1x3x2x1(
                event,
                possibleIds,
                channel,
                onPlayFromEvent,
                sourceChannels,
                onPlay,
                selectedState,
            )
        }
        // clickable is itself focusable, so exactly one of clickable and focusable is enabled and
        // each row has a single focus target.
        val rowModifierPadded = focusBase
            .clickable(enabled = canOpenChannel, onClick = clickHandler)
            .padding(horizontal = 12.dp)
        Row(
            modifier = rowModifierPadded,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The logo data is computed once per channel rather than on every recomposition.
            val logoEnriched = remember(channel) { enrichForFastStartup(channel, 0) }
            ChannelLogo(
                logoEnriched,
                30.dp,
                Modifier.size(if (narrow) 40.dp else 88.dp, 30.dp),
            )
            Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(
                    text = channel.name,
                    color = LiveColors.fg,
                    fontSize = 13.sp,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The provider name is looked up by the playlist id derived from the channel id.
                // If no name is found, the group is used, and if there is no group the text starts
                // with an empty provider, e.g. " · status".
                var provider = providerNames[channelPlaylistId(channel.id)]
                // Status checks run in priority order. The last-used label appears only when more
                // than one source channel exists. For example, a remembered id with a single
                // source channel falls through to the network, possible-broadcast and match
                // checks.
                val status: String = if (channel.id == rememberedId && sourceChannels.size > 1) {
                    stringResource(R.string.sports_last_used_channel)
                } else if (event != null && event.isNetwork()) {
                    stringResource(R.string.sports_league_network)
                } else if (possibleIds.contains(channel.id)) {
                    stringResource(R.string.live_sports_possible_broadcast)
                } else {
                    stringResource(R.string.live_sports_guide_match)
                }
                if (provider == null) {
                    provider = channel.group ?: ""
                }
                Text(
                    text = "$provider \u00b7 $status",
                    color = LiveColors.fgDim,
                    fontSize = 10.sp,
                    lineHeight = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // The quality is computed once per channel, and no badge is shown when it is UNKNOWN.
            val enriched = remember(channel) { enrich(channel, 0) }
            if (enriched.quality != Quality.UNKNOWN) {
                PickerBadge(enriched.quality.label)
            }
            // Blank language strings are treated as absent. Locale.ROOT keeps uppercasing
            // independent of the device locale, so "tr" always becomes "TR".
            val language = channel.language?.takeIf { !it.isBlank() }
            if (language != null) {
                PickerBadge(language.uppercase(Locale.ROOT))
            }
            // A play arrow replaces the chevron only while the row holds focus.
            val icon = if (channelFocused.value) Icons.Default.PlayArrow else Icons.Outlined.ChevronRight
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.padding(start = 12.dp).size(18.dp),
                tint = LiveColors.fg,
            )
        }
        // The 1dp divider sits outside the row's modifier chain, so it is never highlighted or
        // clickable.
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(LiveColors.divider),
        )
    }
}
