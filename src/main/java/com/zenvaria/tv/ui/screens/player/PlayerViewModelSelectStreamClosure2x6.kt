/*
 * Runs as a suspending block that reads media type, season and episode from the view model,
 * fetches subtitles, merges them into the UI state, and then preloads the merged list and
 * schedules selection.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches subtitles for the selected stream (falling back to a fetch without a
 * stream when that yields nothing), merges new ones into the current list and
 * schedules subtitle selection.
 */
internal class PlayerViewModelSelectStreamClosure2x6(
    private val vm: PlayerViewModel,
    private val imdb: String,
    private val resolvedStream: StreamSource,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any failure except cancellation becomes an empty list, and CancellationException is
        // rethrown so cancellation still propagates.
        val fromSelected =
            runCatching {
                vm.streamRepository.fetchSubtitlesForSelectedStream(
                    vm.currentMediaType,
                    imdb,
                    vm.currentSeason,
                    vm.currentEpisode,
                    resolvedStream,
                )
            }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
        // The stream-less fetch runs both after a failure and after an empty success.
        val fromLegacy =
            if (fromSelected.isNotEmpty()) {
                fromSelected
            } else {
                runCatching {
                    vm.streamRepository.fetchSubtitlesForSelectedStream(
                        vm.currentMediaType,
                        imdb,
                        vm.currentSeason,
                        vm.currentEpisode,
                        null,
                    )
                }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
            }
        val currentList = vm._uiState.value.subtitles
        // Existing entries keep their place. Incoming ones with a blank url, or sharing an id or
        // url with an existing entry, are dropped. For example, current [A] plus incoming [A2 with
        // A's url, B] gives [A, B] before language filtering.
        val merged =
            vm.filterSubsByPreferredLanguage(
                currentList + fromLegacy.filter { it.url.isNotBlank() }.filter { incoming ->
                    currentList.none { it.id == incoming.id || it.url == incoming.url }
                }
            )
        vm._uiState.value = vm._uiState.value.copy(subtitles = merged)
        vm.preloadSubtitles(merged)
        vm.scheduleSubtitleSelection(vm.currentOriginalLanguage)
    }
}
