package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Localizes the candidate subtitles in parallel and merges the results into the
 * preloaded subtitle list of the UI state.
 */
internal class PlayerViewModelPreloadSubtitlesClosure(
    private val candidates: List<Subtitle>,
    private val target: String,
    private val viewModel: PlayerViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Each candidate is localized concurrently on the IO dispatcher; null results are dropped,
        // so a failed localization simply leaves that subtitle out.
        val localized = candidates.map { subtitle ->
            scope.async(Dispatchers.IO, block = PlayerViewModelPreloadSubtitlesLocalizedClosure1x1x1(subtitle, viewModel))
        }.awaitAll().filterNotNull()

        // Existing preloaded entries come first in the merge, so on a duplicate key the previously
        // stored subtitle wins over the newly localized one.
        val current = viewModel._uiState.value
        // Drop duplicates by provider, id and language, keeping the first occurrence
        val merged = (viewModel._uiState.value.preloadedSubtitles + localized)
            .distinctBy { "${it.provider}|${it.id}|${it.lang}" }
        viewModel._uiState.value = current.copy(
            preloadedSubtitles = merged,
            subtitlesPreloaded = true
        )
    }
}
