/*
 * Draws one language row of the subtitle panel from a language name and its subtitles. It shows
 * how many subtitles the language has and whether the row is focused, selected or holds the
 * current subtitle.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Column 1: Languages
class PlayerScreenSubtitleMenuQ99XOMLambdaInlinedItemsIndexedDefaultClosure7x1x1x0x0x0x3(
    private val items: kotlin.collections.List<kotlin.Pair<String, kotlin.collections.List<kotlin.Pair<Int, com.zenvaria.tv.data.model.Subtitle>>>>,
    private val subtitlePanelFocus: Int,
    private val subtitleLangIndex: Int,
    private val isAiTranslating: Boolean,
    private val isFindingBestMatch: Boolean,
    private val aiTargetLanguageName: String,
    private val selectedSubtitle: com.zenvaria.tv.data.model.Subtitle?,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val (langName, langSubs) = items[index]
        val count = langSubs.size
        // subtitleLangIndex is offset by one from the row index, so row 0 matches 1 and a value of
        // 0 matches no row here. Focus also needs subtitlePanelFocus to be 0.
        val isFocused = subtitlePanelFocus == 0 && subtitleLangIndex == index + 1
        val isSelected = subtitleLangIndex == index + 1
        // While translating or finding a best match, a row whose name equals the target name
        // ignoring case, e.g. "english" and "English", is marked even without a matching subtitle.
        // A blank target marks nothing.
        val isAiTarget =
            (isAiTranslating || isFindingBestMatch) &&
                aiTargetLanguageName.isNotBlank() &&
                langName.equals(aiTargetLanguageName, ignoreCase = true)
        val hasSelectedSubtitle = isAiTarget ||
            (selectedSubtitle != null && langSubs.isNotEmpty() && langSubs.any { (_, sub) ->
                isSameSubtitleTrack(selectedSubtitle, sub.id)
            })

        LangPanelItem(
            label = langName,
            count = count,
            isFocused = isFocused,
            isSelected = isSelected,
            hasSelectedSubtitle = hasSelectedSubtitle,
        )
    }
}
