/*
 * Draws one header row of the subtitle language list, each item pairing a language name with its
 * tracks. Selection comes from scanning those tracks for the current subtitle, while clicking the
 * row does nothing.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zenvaria.tv.data.model.Subtitle

/**
 * Row of one subtitle language header. The header shows as selected when one of
 * its tracks is the selected subtitle.
 */
class TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x0x0x3(
    private val items: List<Pair<String, List<Pair<*, Subtitle>>>>,
    private val selectedSubtitle: Subtitle?,
    private val subtitlePanelFocus: Int,
    private val subtitleLangIndex: Int
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val pair = items[index]
        val lang = pair.first
        val tracks = pair.second
        val isSubSelected = run {
            if (selectedSubtitle == null) return@run false
            for (element in tracks) {
                val s = element.second
                // A track matches on equal non-null id, or, when the selected subtitle has no
                // usable id, on equal url.
                if (s.id != null && s.id == selectedSubtitle.id || selectedSubtitle.id.isNullOrBlank() && s.url == selectedSubtitle.url) {
                    return@run true
                }
            }
            false
        }
        // The language focus index runs one ahead of the row index: with panel focus 0, index 3
        // focuses row 2.
        val isFocused = subtitlePanelFocus == 0 && subtitleLangIndex == index + 1
        val onClick = remember { NoOpSubtitleAction }
        TvTrackMenuItem(lang, null, isSubSelected, isFocused, onClick)
    }
}
