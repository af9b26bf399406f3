/*
 * Draws one row of the audio track list. The title is the track's label, or the full language name
 * when the label is missing. A detail line is built from the codec label and the channel count.
 * The row is marked selected when its position equals selectedAudioIndex, and a thin divider
 * follows every row except the last of audioTracks.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Audio track list item with track name plus codec and channel details */
class PlayerScreenSubtitleMenuQ99XOMLambdaInlinedItemsIndexedDefaultClosure13x2x2x0x3(
    private val items: kotlin.collections.List<AudioTrackInfo>,
    private val selectedAudioIndex: Int,
    private val onSelectAudio: (AudioTrackInfo) -> Unit,
    private val audioTracks: kotlin.collections.List<AudioTrackInfo>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val track = items[index]
        // Track label if present, otherwise the full language name
        val fullLanguage = getFullLanguageName(track.language)
        // A label of only whitespace counts as absent, so "  " falls back to fullLanguage.
        val language = track.label?.takeIf { it.isNotBlank() } ?: fullLanguage
        // Codec label
        val codec = detectAudioCodecLabel(track.codec, language)
        // Channel info
        val channelInfo = when {
            track.channelCount == 6 -> "5.1"
            track.channelCount == 2 -> "Stereo"
            track.channelCount == 1 -> "Mono"
            track.channelCount == 8 -> "7.1"
            // Counts not matched above show as a raw count, e.g. 3 gives "3ch"; zero or a negative
            // count gives null.
            track.channelCount > 0 -> "${track.channelCount}ch"
            else -> null
        }
        // Build detail string from codec + channels
        val detail = listOfNotNull(codec, channelInfo)
            .joinToString(" • ").takeIf { it.isNotEmpty() }
        val isSelected = index == selectedAudioIndex

        // With codec null and 2 channels the detail is "Stereo"; with both null the empty join
        // becomes null, so no detail is passed. The click lambda is remembered on onSelectAudio
        // and track, so it is rebuilt only when one of them changes.
        MobileTrackItem(
            label = language,
            detail = detail,
            isSelected = isSelected,
            onClick = remember(onSelectAudio, track) {
                { onSelectAudio(track) }
            },
        )

        // Add a light divider between items (except after last)
        if (index < audioTracks.lastIndex) {
            // The divider test uses audioTracks.lastIndex rather than items, so with 3 tracks
            // indexes 0 and 1 get a divider and index 2 does not.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp)
                    .height(1.dp)
                    .background(Color.White.copy(alpha = 0.06f)),
            )
        }
    }
}
