/*
 * Draws one row of a lazy channel list from the item at the given index. The playing channel is
 * shown with inverted colours. A tap selects the channel, a long press calls the long-press
 * callback, and a trailing button toggles the favourite state. Guide data supplies a "now" line
 * and an optional "next" line, and a placeholder is shown when there is no current title.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvNowNext

/**
 * Holds everything a row needs, so the lazy list only has to pass the item scope and the index.
 */
class MobileChannelListMobileChannelListLambdaInlinedItemsClosure2x0x3(
    private val items: List<EnrichedChannel>,
    private val playingId: String?,
    private val onLongPress: (EnrichedChannel) -> Unit,
    private val onSelect: (EnrichedChannel) -> Unit,
    private val onToggleFavorite: (String) -> Unit,
    private val guide: Map<String, IptvNowNext>,
    private val hasGuideSource: Boolean,
    private val guideLoadedIds: Set<String>,
    private val favorites: Set<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val channel = items[index]
        val isPlaying = channel.id == playingId
        // The playing row switches to black text on a white background, with dark grey for the
        // secondary line, so the text stays readable on the highlight.
        val primary = if (isPlaying) Color.Black else Color.White
        val secondary = if (isPlaying) Color.DarkGray else Color.LightGray
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    if (isPlaying) Color.White else Color.Transparent
                )
                .combinedClickable(
                    onClick = remember(onSelect, channel) {
                        // Keying remember on the callback and the channel keeps the same click
                        // handler across recompositions until either one changes.
                        MobileChannelListMobileChannelListClosure2x1x3x2x1(onSelect, channel)
                    },
                    onLongClick = remember(onLongPress, channel) {
                        // The long-press handler uses the same keying.
                        MobileChannelListMobileChannelListClosure2x1x3x1x1(onLongPress, channel)
                    }
                )
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ChannelLogo(
                    channel,
                    38.dp,
                    Modifier.size(42.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                // weight(1f) gives this text column all the width left between the logo and the
                // favourite button, so long names wrap or get an ellipsis instead of pushing the
                // button off the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = channel.name,
                        color = primary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // prog is null when the guide has no entry for this channel id.
                    val prog = guide[channel.id]
                    // Guide still loading for this channel vs. no guide entry matched it
                    val placeholder = if (hasGuideSource && channel.id !in guideLoadedIds) {
                        R.string.live_placeholder_guide_pending
                    } else {
                        R.string.live_placeholder_no_guide_matched
                    }
                    // The line is the "now" label, two spaces, then the current title. If prog,
                    // its now entry or that title is missing, the placeholder is used instead.
                    Text(
                        text = stringResource(R.string.now) + "  " + (prog?.now?.title ?: stringResource(placeholder)),
                        color = primary,
                        fontSize = 13.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The next line is drawn only when prog, its next entry and that title all
                    // exist, and it has no placeholder.
                    prog?.next?.title?.let { next ->
                        Text(
                            text = stringResource(R.string.next) + "  " + next,
                            color = secondary,
                            fontSize = 12.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                // Both the click handler and the icon content receive the channel. The content
                // also gets the favourites set and the row's primary colour.
                IconButton(
                    onClick = remember(onToggleFavorite, channel) {
                        MobileChannelListMobileChannelListClosure2x1x3x3x1x2x1(onToggleFavorite, channel)
                    },
                    content = MobileChannelListMobileChannelListClosure2x1x3x3x1x3(favorites, channel, primary)
                )
            }
        }
        // The divider is outside the clickable Column, so it is drawn below every row, including
        // the last one, and is not part of the tap area.
        HorizontalDivider(color = Color.White.copy(alpha = 0.1f))
    }
}
