/*
 * Draws one subtitle track row, where each item pairs a global subtitle index with its subtitle.
 * The row shows a label, an optional provider and its selected and focused states. Its click
 * passes the global index, not the row index, to the select callback.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Subtitle

/**
 * Row of one subtitle track. A blank or all-digit label is replaced by a
 * numbered track name.
 */
class TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x1x0x3(
    private val items: List<Pair<Int, Subtitle>>,
    private val selectedSubtitle: Subtitle?,
    private val subtitlePanelFocus: Int,
    private val subtitleTrackIndex: Int,
    private val onSelectSubtitle: (Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val indexedTrack = items[index]
        val globalIdx = indexedTrack.first
        val subtitle = indexedTrack.second
        val label = subtitle.label
        val defaultLabel =
            label?.trim()?.toString()?.takeIf { t -> t.isNotEmpty() && t.isNotBlank() && !t.all { ch -> ch.isDigit() } }
        // The fallback is numbered from one by row position: a label of "12" at row 0 gets the
        // number 1.
        val displayLabel = defaultLabel ?: stringResource(R.string.subtitle_track_number, index + 1)
        val isSelected = if (selectedSubtitle == null) {
            false
        } else if (subtitle.id != null && subtitle.id == selectedSubtitle.id || selectedSubtitle.id.isNullOrBlank() && subtitle.url == selectedSubtitle.url) {
            true
        } else {
            false
        }
        val provider = subtitle.provider?.takeIf { p -> p.isNotBlank() }
        val isFocused = subtitlePanelFocus == 1 && subtitleTrackIndex == index
        // The action is rebuilt only when the callback or the global index changes.
        val onClick = remember(onSelectSubtitle, globalIdx) {
            SelectSubtitleAction(onSelectSubtitle, globalIdx)
        }
        TvTrackMenuItem(displayLabel, provider, isSelected, isFocused, onClick)
    }
}
