package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.CoroutineScope

/** Loads a subtitle's raw text and returns its local file copy, or null if that fails. */
internal class PlayerViewModelPreloadSubtitlesLocalizedClosure1x1x1(
    private val sub: Subtitle,
    private val viewModel: PlayerViewModel
) : suspend (CoroutineScope) -> Subtitle? {
    override suspend fun invoke(scope: CoroutineScope): Subtitle? {
        // Empty or whitespace-only text counts as a failed load and returns null before
        // localizing.
        val raw = SubtitleSyncMatcher
            .loadRaw(sub.url, lang = sub.lang)
            ?.takeIf { it.isNotBlank() }
            ?: return null
        // Only a result whose url starts with "file:" is returned; any other localized subtitle
        // yields null.
        return viewModel.localizeSubtitle(sub, raw)?.takeIf { it.url.startsWith("file:") }
    }
}
