package com.zenvaria.tv.ui.screens.player

import android.util.Log

import com.zenvaria.tv.data.model.MediaType

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Subtitle resolution for the player.
 *
 * Resolves the IMDb id (current, cached, or via external ids), fetches subtitles
 * for the selected stream and schedules subtitle selection. If no IMDb id can be
 * resolved, loading is cleared and selection runs on embedded subtitles only.
 */
internal class PlayerViewModelLoadMediaClosure5x10(
    private val model: PlayerViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The loading flag is set before any lookup so the UI shows progress during id resolution
        // and fetch.
        model._uiState.value = model._uiState.value.copy(subtitlesLoading = true)
        val resolvedInitialId =
            model.currentImdbId ?: model.mediaRepository.getCachedImdbId(mediaType, mediaId)
        // An external id lookup that fails is treated the same as one that yields no id.
        val imdbId = resolvedInitialId ?: runCatching {
            model.resolveExternalIds(mediaType, mediaId).imdbId
        }.getOrNull()
        if (imdbId.isNullOrBlank()) {
            // Without an IMDb id no addon can be queried; selection falls back
            // to the embedded subtitles already known.
            Log.w(
                "SubMatch",
                "subtitle fetch skipped: no imdbId for $mediaType/$mediaId — scheduling selection with embedded-only",
            )
            // The loading flag is cleared here because this early return skips the reset at the
            // end.
            model._uiState.value = model._uiState.value.copy(subtitlesLoading = false)
            model.preloadSubtitles(emptyList())
            model.scheduleSubtitleSelection(model.currentOriginalLanguage)
            return
        }
        model.currentImdbId = imdbId
        // Only an id obtained through the external lookup is written to the cache; a current or
        // cached id is not written again.
        if (resolvedInitialId.isNullOrBlank()) {
            model.mediaRepository.cacheImdbId(mediaType, mediaId, imdbId)
        }
        // A failed fetch yields an empty list, so selection still runs on the known subtitles.
        val subtitles = runCatching {
            model.streamRepository.fetchSubtitlesForSelectedStream(
                mediaType = mediaType,
                imdbId = imdbId,
                season = seasonNumber,
                episode = episodeNumber,
                stream = null,
                softDeadlineMs = model.subtitleFetchSoftDeadline(),
                onPendingAddons = model.pendingSubtitleAddonsReporter(),
            )
        }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
        // Fetched subtitles are added to the ones already known (e.g. embedded)
        // rather than replacing them.
        val autoSyncSubs = model._uiState.value.subtitles + subtitles
        // Embedded subtitles need no URL; external ones without a URL cannot be loaded and are
        // dropped.
        val playable = autoSyncSubs.filter { it.isEmbedded || it.url.isNotBlank() }
        // Embedded entries are deduplicated by id alone, external ones by id and URL, so the same
        // id from two URLs stays twice.
        val distinct = playable.distinctBy {
            if (it.isEmbedded) it.id else "${it.id}|${it.url}"
        }
        val filteredSubs = model.filterSubsByPreferredLanguage(distinct)
        model._uiState.value = model._uiState.value.copy(subtitles = filteredSubs, subtitlesLoading = false)
        model.preloadSubtitles(filteredSubs)
        model.scheduleSubtitleSelection(model.currentOriginalLanguage)
    }
}
