package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches subtitles for the selected stream, merges them with the subtitles already in
 * the UI state and applies the preferred-language filter.
 */
class PlayerViewModelLoadMediaClosure5x21(
    private val model: PlayerViewModel,
    private val mediaType: MediaType,
    private val effectiveStreamId: String,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // One set shared across the whole filter pass, so the first occurrence of each key wins
        // and current-state subtitles take precedence over fetched ones.
        val seenIds = HashSet<String>()
        // Any failure of the fetch other than cancellation yields an empty list.
        val result = runCatching {
            // Pass the soft deadline and the addon status reporter along with the request.
            model.streamRepository.fetchSubtitlesForSelectedStream(
                mediaType,
                effectiveStreamId,
                seasonNumber,
                episodeNumber,
                null,
                model.subtitleFetchSoftDeadline(),
                model.pendingSubtitleAddonsReporter(),
            )
        }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
        // Merge fetched subs with the subs already in state, drop duplicates,
        // then run the preferred-language filter below.
        val mergedWithCurrent = model._uiState.value.subtitles + result
        val deduped = mergedWithCurrent
            .filter { subtitle ->
                // Embedded tracks live inside the stream container and have no URL,
                // so they pass regardless of the URL check.
                subtitle.isEmbedded || subtitle.url.isBlank().not()
            }
            .filter {
                // Embedded tracks are keyed by id alone since their URL is blank; external ones by
                // id and URL, so the same id from two URLs keeps both.
                val key = if (it.isEmbedded) it.id else "${it.id}|${it.url}"
                // add returns false for a key already seen, which drops the duplicate.
                seenIds.add(key)
            }
        val prefDeduped = model.filterSubsByPreferredLanguage(deduped)
        val finalSubs = prefDeduped
        // The loading flag is cleared here even when the fetch failed and the list is unchanged.
        model._uiState.value = model._uiState.value.copy(subtitlesLoading = false, subtitles = finalSubs)
        // Preloading uses the filtered list, so subtitles removed by the language filter are never
        // preloaded.
        model.preloadSubtitles(finalSubs)
        // Re-check preferred subtitle language after async subtitles are available.
        model.scheduleSubtitleSelection(model.currentOriginalLanguage)
    }
}
