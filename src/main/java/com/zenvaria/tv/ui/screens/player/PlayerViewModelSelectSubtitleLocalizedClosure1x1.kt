package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.CoroutineScope

// Loads the raw subtitle text and returns the localized copy when it was written to a local file.
internal class PlayerViewModelSelectSubtitleLocalizedClosure1x1(
    private val subtitle: Subtitle,
    private val viewModel: PlayerViewModel,
) : suspend (CoroutineScope) -> Subtitle? {

    override suspend fun invoke(scope: CoroutineScope): Subtitle? {
        val content = SubtitleSyncMatcher.loadRaw(subtitle.url, subtitle.lang)
        if (content.isNullOrBlank()) return null
        val localized = viewModel.localizeSubtitle(subtitle, content)
        // Only a copy written to a local file counts; any other result, like empty raw text, gives
        // null.
        return localized?.takeIf { it.url.startsWith("file:") }
    }
}
