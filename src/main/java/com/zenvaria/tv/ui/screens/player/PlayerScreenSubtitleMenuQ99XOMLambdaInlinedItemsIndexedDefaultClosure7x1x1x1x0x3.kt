/*
 * Draws one row of the audio track list. It takes the AudioTrackInfo at the row's index and
 * derives a title and a details line of codec and channel layout. These go to TrackMenuItem with
 * selection and focus flags, found by comparing the index with selectedAudioIndex and
 * focusedIndex. The changed flags for scope and index are merged first, and the body is skipped
 * when the composer reports nothing to redo. The click handler wraps onSelectAudio with the row's
 * track and is kept in the composition until either of them changes.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import unnamed.ArrayJoiner
import unnamed.CollectionUtils
import unnamed.ComposableItemContent
import unnamed.ComposeNodeHelper
import unnamed.StringsKt
import unnamed.ZeroArgFunction

// Row content for one audio track in the audio menu list.
class PlayerScreenSubtitleMenuQ99XOMLambdaInlinedItemsIndexedDefaultClosure7x1x1x1x0x3(
    private val items: List<AudioTrackInfo>,
    private val selectedAudioIndex: Int,
    private val focusedIndex: Int,
    private val onSelectAudio: (AudioTrackInfo) -> Unit,
) : ComposableItemContent<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changedFlags: Int) {
        var dirty = changedFlags
        val internalChanged = (dirty and 6) == 0
        if (internalChanged) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((dirty and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }

        val shouldExecute = if ((dirty and 147) != 146) true else false
        if (composer.shouldExecute(shouldExecute, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }

            val track = items[index]
            composer.startReplaceGroup(238951883)

            val label = track.label
            val initialLabel = getFullLanguageName(track.language)
            // A null or blank label falls back to the full language name.
            val mainLabel = if (label != null) {
                if (StringsKt.isBlank(label)) null else label
            } else null
            val displayLabel = mainLabel ?: initialLabel

            // The chosen display label is passed along with the codec to detectAudioCodecLabel.
            val codecLabel = detectAudioCodecLabel(track.codec, displayLabel)
            // Channel counts 1, 2, 6 and 8 map to layout names. Any other positive count, such as
            // 4, goes through numberWithSuffix with "ch", and zero or negative counts add nothing.
            val channelLabel = when (track.channelCount) {
                1 -> "Mono"
                2 -> "Stereo"
                6 -> "5.1"
                8 -> "7.1"
                else -> if (track.channelCount > 0) ComposeNodeHelper.numberWithSuffix(track.channelCount, "ch") else null
            }

            // Codec and channel parts are joined with " • ". When both are null, the empty result
            // becomes null, so no details line is shown.
            val details = CollectionUtils.joinToString(
                ArrayJoiner.filterNotNull(arrayOf(codecLabel, channelLabel)),
                " • ", null, null, null, 62
            ).ifEmpty { null }

            // Selection and focus compare the raw item index with no header offset, unlike the
            // subtitle rows.
            val isSelected = index == selectedAudioIndex
            val isFocused = if (focusedIndex == index) true else false

            val changedAction = composer.changed(onSelectAudio)
            // Because the non-short-circuit or is used, both inputs are checked on every pass. The
            // handler is rebuilt when either one differs, or on the first composition.
            val compositeState = changedAction or composer.changed(track)
            var nextChange = composer.rememberedValue()

            if (compositeState || nextChange === Composer.Empty) {
                val temp = PlayerScreenSubtitleMenuClosure8x2x2x2x1x2x2x1(onSelectAudio, track)
                composer.updateRememberedValue(temp)
                nextChange = temp
            }

            // Audio rows pass no id line.
            TrackMenuItem(displayLabel, details, isSelected, isFocused, nextChange as ZeroArgFunction, null, composer, 0, 32)

            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
