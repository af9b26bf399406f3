/*
 * Draws a channel's mark for the live screen: a rounded panel holding up to three initials, sized
 * from the given logo height. ChannelLogo asks channelInitials for the text and remembers it per
 * channel name.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

/**
 * A channel's mark, [logoHeight] tall: the initials of its name on a panel (the playlist's
 * channels carry no logo address here).
 */
@Composable
fun ChannelLogo(channel: EnrichedChannel, logoHeight: Dp, modifier: Modifier = Modifier) {
    // Keyed on the name, so the text is rebuilt only when the name changes. For example,
    // "news__24" gives "N2", because the empty piece between the two underscores has no character
    // and is dropped. A name with no letters or digits gives a blank panel.
    val initials = remember(channel.name) { channelInitials(channel.name) }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6))
            .background(LiveColors.panelRaised),
        contentAlignment = Alignment.Center,
    ) {
        // The font size follows the logo height: a 50 dp logo gives 20 sp text, on one line.
        Text(
            text = initials,
            color = LiveColors.fg,
            fontSize = (logoHeight.value * 0.4f).sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

/** Up to three letters or digits that stand for a channel: the first of each word. */
internal fun channelInitials(name: String): String =
    name.split(' ', '-', '_', '.', '|')
        .mapNotNull { word -> word.firstOrNull { it.isLetterOrDigit() } }
        .take(3)
        .joinToString("")
        .uppercase()
