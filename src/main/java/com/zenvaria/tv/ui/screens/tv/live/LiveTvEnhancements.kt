/*
 * Draws one row of the variant picker for an EnrichedChannel: number, name, its source group when
 * present and a quality badge. The row tracks its own focus and then turns to the focus fill with
 * bg-coloured text. The caller decides what a pick does.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * One row of the variant picker: a stream of the same channel with its number, name, group and
 * picture quality. OK or a tap picks it.
 */
@Composable
fun VariantRow(channel: EnrichedChannel, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Written only by onFocusChanged; every text colour below reads it.
    val focused = remember { mutableStateOf(false) }
    val textColor = if (focused.value) LiveColors.bg else LiveColors.fg
    // The caller's modifier comes first, and clip precedes background so the raised fill has
    // rounded corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(LiveDims.cellRadius))
            .background(if (focused.value) LiveColors.focusBg else LiveColors.panelRaised)
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(channel.number.toString(), style = LiveType.numberMono, color = textColor, modifier = Modifier.padding(end = 10.dp))
        // weight(1f) gives the name the width left over, so a long name ellipsizes while the group
        // and the badge stay in view.
        Text(
            channel.name,
            style = LiveType.cellTitle,
            color = textColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // A blank group adds no text, so no empty gap appears.
        if (channel.source.group.isNotBlank()) {
            Text(
                channel.source.group,
                style = LiveType.bodySynopsis,
                color = if (focused.value) LiveColors.bg else LiveColors.fgDim,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 8.dp),
            )
        }
        // The when has no else, so a new Quality value will not compile until it gets a label
        // here; K4 shows as 4K and UNKNOWN shows no badge.
        val qualityLabel = when (channel.quality) {
            Quality.SD -> "SD"
            Quality.HD -> "HD"
            Quality.FHD -> "FHD"
            Quality.K4 -> "4K"
            Quality.UNKNOWN -> null
        }
        if (qualityLabel != null) {
            Text(qualityLabel, style = LiveType.badge, color = textColor, modifier = Modifier.padding(start = 8.dp))
        }
    }
}
