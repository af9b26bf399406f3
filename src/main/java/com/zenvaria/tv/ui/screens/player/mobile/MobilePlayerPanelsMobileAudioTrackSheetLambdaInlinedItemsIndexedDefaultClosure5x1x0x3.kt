/*
 * Renders one row of the audio-track sheet for the track at a given position in items. The invoke
 * function builds a display label and a codec/channel subline from the AudioTrackInfo. It marks
 * the row selected when its position equals selectedAudioIndex. A tap runs
 * AudioTrackSelectAndClose, which passes the track to onSelectAudio and then calls onClose.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo

/**
 * Audio track sheet item: track name plus a codec/channel subline.
 * The selected track gets a check icon; the others get a 16dp spacer
 * in its place.
 */
class MobilePlayerPanelsMobileAudioTrackSheetLambdaInlinedItemsIndexedDefaultClosure5x1x0x3(
    private val items: List<AudioTrackInfo>,
    private val selectedAudioIndex: Int,
    private val onSelectAudio: (AudioTrackInfo) -> Unit,
    private val onClose: () -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        // Selection is by list position, not by track value, so a selectedAudioIndex that is
        // negative or past the end marks no row.
        val isSelected = index == selectedAudioIndex
        // Falls back from label to language to a numbered string resource, and skips null or blank
        // values. The number is 1-based, so index 0 is formatted with 1.
        val primaryLabel = track.label?.takeIf { it.isNotBlank() }
            ?: track.language?.takeIf { it.isNotBlank() }
            ?: stringResource(R.string.mplayer_audio_track_number, index + 1)
        // Common channel layouts get names. Any other positive count becomes a count label, so 3
        // gives "3 ch", while 0 or a negative count gives null.
        val channelText = when (track.channelCount) {
            1 -> "Mono"
            2 -> "Stereo"
            6 -> "5.1"
            8 -> "7.1"
            else -> track.channelCount.takeIf { it > 0 }?.let { "$it ch" }
        }
        // Null parts are dropped before the join. A codec name plus 2 channels gives "<codec> ·
        // Stereo". If both parts are null the subline is empty and its Text is skipped.
        val subline = listOf(formatAudioCodecDisplayName(track.codec), channelText)
            .filterNotNull()
            .joinToString(" · ")
        val t = MobilePlayerTokens
        // Remembered with no keys, so the same source lasts for as long as this item stays in
        // composition.
        val interactionSource = remember { MutableInteractionSource() }
        // Keyed on all three inputs, so the click handler is rebuilt only when one of them
        // changes.
        val selectAndClose = remember(onSelectAudio, track, onClose) {
            AudioTrackSelectAndClose(onSelectAudio, track, onClose)
        }
        // With indication null a press shows no visual feedback. The padding comes after
        // clickable, so taps on the padded edge still select the track.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(t.shapeCard)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = selectAndClose,
                )
                .padding(horizontal = 14.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f) gives this inner row all the width left over in the outer row.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (isSelected) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        tint = t.inkPrimary,
                        modifier = Modifier.size(16.dp),
                    )
                } else {
                    // Matches the check icon's 16dp width, so labels line up whether or not a row
                    // is selected.
                    Spacer(Modifier.width(16.dp))
                }
                Column(verticalArrangement = Arrangement.Top) {
                    Text(
                        text = primaryLabel,
                        color = if (isSelected) t.inkPrimary else t.inkSecondary,
                        fontSize = 13.5.sp,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                    )
                    if (subline.isNotBlank()) {
                        Text(
                            text = subline,
                            color = t.inkTertiary,
                            fontSize = 11.sp,
                        )
                    }
                }
            }
        }
    }
}
