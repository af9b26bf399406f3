package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class PlayerViewModelLoadMediaClosure5x17(
    private val viewModel: PlayerViewModel,
    private val mediaType: MediaType,
    private val effectiveStreamId: kotlin.String,
    private val seasonNumber: kotlin.Int?,
    private val episodeNumber: kotlin.Int?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any failure while fetching subtitles becomes an empty list, so the merge below still
        // runs with the existing subtitles.
        val streamSelectedForSubtitles = kotlin.runCatching {
            viewModel.streamRepository.fetchSubtitlesForSelectedStream(
                mediaType,
                effectiveStreamId,
                seasonNumber,
                episodeNumber,
                null,
                viewModel.subtitleFetchSoftDeadline(),
                viewModel.pendingSubtitleAddonsReporter()
            )
        }.getOrDefault(emptyList())

        // Merge with the current subtitles, drop sidecars without a URL and de-duplicate.
        viewModel._uiState.value.subtitles
            .let { it + streamSelectedForSubtitles }
            .filter { sub ->
                sub.isEmbedded || sub.url.isNotBlank()
            }
            .distinctBy { sub ->
                if (sub.isEmbedded) sub.id else "${sub.id}|${sub.url}"
            }
            .let { merged -> viewModel.filterSubsByPreferredLanguage(merged) }
            .also { merged ->
                // Keeps the first two fields, clears the third flag and sets the merged subtitles.
                val state = viewModel._uiState.value
                // The state is read again here so the copy starts from the latest value; the
                // subtitle list is replaced with the merged one, not appended to it. Embedded
                // tracks are keyed by id alone and sidecars by id and URL, so one id with two URLs
                // keeps both, and the first occurrence wins.
                viewModel._uiState.value = state.copy(state.component1(), state.component2(), false, subtitles = merged)
                // Pre-download the merged sidecar subtitles.
                viewModel.preloadSubtitles(merged)
                // Re-evaluate the language preference with the full subtitle list.
                viewModel.scheduleSubtitleSelection(viewModel.currentOriginalLanguage)
            }
    }
}
