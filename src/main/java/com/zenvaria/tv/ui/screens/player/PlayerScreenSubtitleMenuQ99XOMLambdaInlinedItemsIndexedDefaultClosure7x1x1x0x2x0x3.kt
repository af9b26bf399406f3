/*
 * Draws one row of the lazily composed subtitle list. It reads the Subtitle at the row's index
 * from items, builds a title, a secondary line and an id line from it, and hands them to
 * TrackMenuItem along with selection and focus flags. The constructor values are state captured
 * from the menu. headerCount shifts the row index into the panel's overall numbering, and the two
 * translation flags suppress the selected mark. invoke first merges the changed flags for scope
 * and index, and skips the whole body when the composer reports nothing to redo. Inside the body,
 * each conditional stretch opens and closes its own replace group.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAutoSync
import unnamed.ArrayJoiner
import unnamed.CollectionUtils
import unnamed.ColorStop
import unnamed.ComposableItemContent
import unnamed.ComposeNodeHelper
import unnamed.ComposeUtils
import unnamed.DrawingHelpers
import unnamed.StringsKt
import unnamed.ZeroArgFunction

// Row content for one subtitle track in the subtitle menu list.
class PlayerScreenSubtitleMenuQ99XOMLambdaInlinedItemsIndexedDefaultClosure7x1x1x0x2x0x3(
    private val items: List<ColorStop>,
    private val streamSource: String?,
    private val autoSync: SubtitleAutoSync?,
    private val selectedSubtitle: Subtitle?,
    private val headerCount: Int,
    private val isAiTranslating: Boolean,
    private val isLiveAudioTranslating: Boolean,
    private val subtitlePanelFocus: Int,
    private val subtitleTrackIndex: Int,
) : ComposableItemContent<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changedFlags: Int) {
        var dirty = changedFlags
        // When the caller left the scope bits of changedFlags unset, the composer is asked, and 4
        // (changed) or 2 (unchanged) is recorded.
        val internalChanged = (dirty and 6) == 0
        if (internalChanged) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // This is the same step for index, recording 32 or 16.
        if ((dirty and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }

        var needsCompare = true
        // The body runs unless the merged flags show both arguments unchanged;
        // composer.shouldExecute has the final say, and a false result falls through to
        // skipToGroupEnd.
        val shouldExecute = if ((dirty and 147) != 146) true else false
        if (composer.shouldExecute(shouldExecute, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }

            // The cast expects the value at this position to be a Subtitle; any other type throws
            // ClassCastException.
            val subtitle = items[index].value as Subtitle
            composer.startReplaceGroup(-423792350)

            val streamSource = streamSource
            val matchScore = subtitleMatchScore(streamSource, subtitle)
            var displayName = getFullLanguageName(subtitle.lang)

            val autoSync = autoSync
            val selectedSubtitle = selectedSubtitle

            // Auto-sync state is forwarded only for the row that isSameSubtitleTrack pairs with
            // the selected subtitle; every other row gets null, while isRetimedCopyOf is still
            // evaluated for each row.
            val syncNote = autoSyncNote(
                if (isSameSubtitleTrack(selectedSubtitle, subtitle.id)) autoSync else null,
                isRetimedCopyOf(selectedSubtitle, subtitle.id),
                composer, 0, 0
            )

            val label = subtitle.label
            val isEmbedded = subtitle.isEmbedded

            // An embedded track appends its label only when the label is non-blank and differs
            // from the language name, ignoring case. With language name English, label SDH gives
            // "English — SDH", while label "english" adds nothing.
            val isLabelMeaningful = if (isEmbedded && !StringsKt.isBlank(label) && !label.equals(displayName, true)) {
                label
            } else {
                null
            }

            if (isLabelMeaningful != null) {
                displayName = ComposeNodeHelper.concat(displayName, " — ", isLabelMeaningful)
            }

            // The match score is shown only for non-embedded tracks with a positive score, so
            // English with 87 becomes "English (87%)"; the sync note is then appended.
            val labelWithSync = if (!isEmbedded && matchScore > 0) "$displayName ($matchScore%)" else displayName
            val finalLabel = ComposeUtils.concatStrings(labelWithSync, syncNote)

            val initialCount: String?
            val metaText: String?

            if (isEmbedded && StringsKt.isBlank(subtitle.url)) {
                // An embedded track with a blank url shows the built-in source text, plus the
                // forced text when isForced, joined by " · ", and gets no id line.
                composer.startReplaceGroup(-421763680)
                val builtinLabel = stringResource(com.zenvaria.tv.R.string.settings_source_builtin, composer, 0)
                val forcedLabel = if (subtitle.isForced) {
                    composer.startReplaceGroup(-2091808060)
                    val text = stringResource(com.zenvaria.tv.R.string.settings_value_forced, composer, 0)
                    composer.endReplaceGroup()
                    text
                } else {
                    // This empty group keeps the non-forced path balanced with the group opened on
                    // the forced path.
                    composer.startReplaceGroup(-421490137)
                    composer.endReplaceGroup()
                    null
                }
                initialCount = CollectionUtils.joinToString(ArrayJoiner.filterNotNull(arrayOf(builtinLabel, forcedLabel)), " · ", null, null, null, 62)
                metaText = null
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-421293596)
                val prov = subtitle.provider
                // A blank provider becomes null so that filterNotNull drops it; otherwise the
                // joined text would start with a bare separator.
                val provider = if (StringsKt.isBlank(prov)) null else prov

                val forcedLabel = if (subtitle.isForced) {
                    composer.startReplaceGroup(-2091793596)
                    val text = stringResource(com.zenvaria.tv.R.string.settings_value_forced, composer, 0)
                    composer.endReplaceGroup()
                    text
                } else {
                    composer.startReplaceGroup(-421041753)
                    composer.endReplaceGroup()
                    null
                }

                val meta = CollectionUtils.joinToString(ArrayJoiner.filterNotNull(arrayOf(provider, forcedLabel)), " · ", null, null, null, 62)
                // With neither a provider nor forced text, the join is empty and the secondary
                // line becomes null.
                initialCount = if (StringsKt.isBlank(meta)) null else meta

                val rawId = subtitle.id
                // Matches of BRACKET_REGEX are removed from the id. If nothing remains, the raw id
                // is kept, and a blank id gives no id line.
                val cleanedId = DrawingHelpers.replaceTrimmed(PlayerScreenRegexes.BRACKET_REGEX, rawId, "")
                val finalId = if (StringsKt.isBlank(cleanedId)) subtitle.id else cleanedId

                metaText = if (StringsKt.isBlank(finalId)) null else finalId
                composer.endReplaceGroup()
            }

            // Rows are numbered after the header entries. With headerCount 2, item 0 sits at
            // position 2, and that position is what subtitleTrackIndex is compared against.
            val absoluteIndex = headerCount + index
            // While AI or live audio translation is active, no track row shows as selected, even
            // the one matching selectedSubtitle.
            val isSelected = if (!isAiTranslating && !isLiveAudioTranslating && isSameSubtitleTrack(selectedSubtitle, subtitle.id)) true else false

            // The row counts as focused only when subtitlePanelFocus equals 1 and
            // subtitleTrackIndex points at this row's position.
            if (subtitlePanelFocus == 1 && subtitleTrackIndex == absoluteIndex) {
                needsCompare = true
            } else {
                needsCompare = false
            }

            // The click action is stored in the composition on the first pass, and the same
            // instance is reused afterwards because no input is checked to replace it.
            var click: Any? = composer.rememberedValue()
            if (click === Composer.Empty) {
                val temp = PlayerScreenSubtitleMenuClosure8x2x2x1x3x1x3x5x1
                composer.updateRememberedValue(temp)
                click = temp
            }

            TrackMenuItem(finalLabel, initialCount, isSelected, needsCompare, click as ZeroArgFunction, metaText, composer, 0x6000, 0)

            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When skipped, the row emitted earlier stays in place unchanged.
            composer.skipToGroupEnd()
        }
    }
}
